/*
 * Writes text to a UTF-8 file through a PrintWriter over a BufferedWriter. One ReentrantLock
 * guards creating the writers, closing them and every write, so concurrent messages do not
 * interleave. open must succeed before write or writeLine, which otherwise throw
 * IllegalArgumentException. close resets all state, so the same object can be opened again.
 */
package com.cisco.common.utils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File writer impl
 * 
 */
public class FileWriterImpl {
	
	private static final Logger defaultLogger = LogManager.getLogger(FileWriterImpl.class);
	
	private String fileName = null;
	private BufferedWriter bwriter = null;
	private PrintWriter pwriter = null;
	private Lock writerLock = new ReentrantLock();
	/**
	 * Replaceable through setLogger; reports open and close failures.
	 */
	private Logger logger = defaultLogger;

	public FileWriterImpl() {
	}
	
	public FileWriterImpl(String fileName) {
		this();
		open(fileName);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		close();
	}
	
	public void setLogger(Logger logger) {
		if (logger == null) {
			throw new IllegalArgumentException("logger to set is null");
		}
		this.logger = logger;
	}
	
	public void open(String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			throw new IllegalArgumentException("file name is empty");
		}
		
		// Reopening the same name while its writer is open returns early; a different name closes
		// the current file first.
		if (this.fileName != null) {
			if (!this.fileName.equals(fileName)) {
				close();
			} else {
				if (pwriter != null) {
					return;
				}
			}
		}
		
		writerLock.lock();
		try {
			// FileOutputStream truncates an existing file, so each successful open starts it
			// empty.
			bwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
			pwriter = new PrintWriter(bwriter);
			this.fileName = fileName;
		} catch (IOException e) {
			logger.error(e.getMessage());
			// close re-acquires the lock already held here, which ReentrantLock permits.
			close();
			throw new IllegalArgumentException(String.format("open file %s: %s", fileName, e.getMessage()), e);
		} finally {
			writerLock.unlock();
		}
	}
	
	/**
	 * Holds the lock, so a write waits for close and then finds the writer gone.
	 */
	public void close() {
		writerLock.lock();
		try {
			if (pwriter != null) {
				pwriter.close();
			}
			
			if (bwriter != null) {
				bwriter.close();
			}
			
			if (pwriter != null) {
				pwriter.close();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			// Cleared in finally even when closing throws, so later writes report not inited
			// rather than use a broken writer.
			pwriter = null;
			bwriter = null;
			fileName = null;
			writerLock.unlock();
		}
	}

	public void writeLine(String message) {
		writeLine(message, false);
	}
	
	public void writeLine(String message, boolean flush) {
		if (message == null) {
			throw new IllegalArgumentException("line to write is null");
		}
		
		writerLock.lock();
		try {
			// Checked under the lock, so close cannot null the writer between check and write.
			if (pwriter == null) {
				throw new IllegalArgumentException("file writer not inited");
			}
			pwriter.println(message);
			// Without flush the text may stay buffered until a later flush or close.
			if (flush) {
				pwriter.flush();
			}
		} finally {
			writerLock.unlock();
		}
	}	

	public void write(String message) {
		write(message, false);
	}

	public void write(String message, boolean flush) {
		if (message == null) {
			throw new IllegalArgumentException("message to write is null");
		}
		
		writerLock.lock();
		try {
			if (pwriter == null) {
				throw new IllegalArgumentException("file writer not inited");
			}
			pwriter.print(message);
			if (flush) {
				pwriter.flush();
			}
		} finally {
			writerLock.unlock();
		}
	}
}
