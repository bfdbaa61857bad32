/*
 * Command-line load generator that publishes a fixed-size payload to an MQTT broker at a fixed
 * rate and reports progress. main parses options into an MqttConfig plus local count, size and
 * interval values, then initialises and connects a MqttPublisher, builds the payload and schedules
 * two tasks: one publishes and increments the shared sum on success, the other logs sum every five
 * seconds. The main thread then polls every two seconds and exits once sum reaches a positive
 * count. System.exit, or any other JVM shutdown, runs the hook that cancels the tasks, closes the
 * publisher and logs the final total. The static fields are the state that main, the tasks and the
 * hook share.
 */
package com.cisco.mqtt.sample;

import com.cisco.mqtt.client.MqttConfig;
import com.cisco.mqtt.client.MqttPublisher;
import com.cisco.mqtt.utils.Resource;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple Publisher Sample
 *
 */
public class SimplePublisher {
    private static final Logger logger = LogManager.getLogger(SimplePublisher.class);

    /**
     * Lower bound for the -i option; scheduling uses TimeUnit.MICROSECONDS, so this is 500
     * microseconds between publishes.
     */
    private final static int minInterval = 500; // microseconds
    private final static int defaultInterval = 1000; // microseconds
    private final static int defaultSize = 128;
    /**
     * Largest payload the -s option accepts; values outside 1 to 2048 fall back to defaultSize.
     */
    private final static int maxSize = 2048;
    /**
     * Core thread count for each of the two scheduled executors created in main.
     */
    private final static int poolSize = 1000;

    // total sum of published messages
    private static volatile Long sum = 0L;

    // flag of stopped
    private static volatile Boolean stopped = false;

    // publish task
    private static ScheduledFuture<?> publishTask = null;

    // count publish message
    private static ScheduledFuture<?> countTask = null;

    // publisher client
    private static MqttPublisher publisher = null;

    // message
    private static byte[] byteArray = null;

    /**
     * The short names here are the keys that main's option loop compares against, so a new option
     * needs an entry here and a matching branch there.
     */
    private static Options customizedOptions() {
        Options options = new Options();
        options.addOption("V", "version",           false,    "display version"             );
        options.addOption("b", "broker",            true,     "broker url"                  );
        options.addOption("u", "username",          true,     "broker username"             );
        options.addOption("P", "password",          true,     "broker password"             );
        options.addOption("t", "topic",             true,     "topic name"                  );
        options.addOption("q", "qos",               true,     "qos of subscriber, 0-2"      );
        options.addOption("ci","client-id",         true,     "client ID"                   );
        options.addOption("cs","clean-session",     false,    "clean session or not"        );
        options.addOption("rc","reconnect-count",   true,     "reconnect count"             );
        options.addOption("c", "count",             true,     "total count of msg to publish");
        options.addOption("i", "interval",          true,     "interval of publisher (um)"  );
        options.addOption("s", "size",              true,     "size of msg"                 );
        options.addOption("h", "help",              false,    "display help menu"           );
        return options;
    }

    private static void showVersion() {
        System.out.println(String.format("Version: %s",
                                         Resource.getVersion()));
    }

    private static void showHelpMenu(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("cisco_mqtt_publisher_sample", options);
    }

    public static void main(String []args) throws Exception {
        // count -- the total count to published
        Long count = 0L;
        // the size of message
        int size = SimplePublisher.defaultSize;
        // the interval of publisher
        int interval = SimplePublisher.defaultInterval;

        // parse command line
        Options options = SimplePublisher.customizedOptions();

        // Only connection-related options go into the config; count, size and interval stay local
        // to main.
        MqttConfig config = new MqttConfig();

        BasicParser parser = new BasicParser();
        CommandLine cmd = null;
        try {
            // On a parse error System.exit does not return, so cmd is non-null once this block is
            // passed.
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            SimplePublisher.logger.error(String.format("ERROR: failed to parse command: %s",
                                                   e.getMessage()));
            System.exit(1);
        }

        // Each parsed option is applied in turn; reaching -V or -h exits immediately, so options
        // handled after them are not applied.
        Option[] opts = cmd.getOptions();
        for (Option opt : opts) {
            String option = opt.getOpt();
            String value = opt.getValue();

            try {
                if (option.equals("V")) {
                    SimplePublisher.showVersion();
                    System.exit(0);
                } else if (option.equals("h")) {
                    SimplePublisher.showHelpMenu(options);
                    System.exit(0);
                } else if (option.equals("c")) {
                    try {
                        // A negative count is reset to 0, which the main loop treats as no limit;
                        // a non-numeric value exits with status 1.
                        count = Long.valueOf(value);
                        if (count < 0) {
                            SimplePublisher.logger.error(String.format("ERROR: invalid count value %d, set to 0", count));
                            count = 0L;
                        }
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse count option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("i")) {
                    try {
                        interval = Integer.parseInt(value);
                        // Too-small intervals are raised rather than rejected, e.g. -i 100 becomes
                        // 500.
                        if (interval < SimplePublisher.minInterval) {
                            SimplePublisher.logger.error(
                                          String.format("ERROR: invalid interval value %d, set to %d",
                                                         interval, SimplePublisher.minInterval));
                            interval = SimplePublisher.minInterval;
                        }
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse interval option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("s")) {
                    try {
                        size = Integer.parseInt(value);
                        // Out-of-range sizes fall back to the default rather than the nearest
                        // bound, e.g. -s 4096 becomes 128, not 2048, and -s 0 also becomes 128.
                        if (size <= 0 || size > SimplePublisher.maxSize) {
                            SimplePublisher.logger.error(
                                            String.format("ERROR: invalid size value %d, set to %d",
                                                           size, SimplePublisher.defaultSize));
                            size = SimplePublisher.defaultSize;
                        }
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse size option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("b")) {
                    try {
                        config.setBrokerUrl(value);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse broker url option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("u")) {
                    try {
                        config.setUsername(value);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse username option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("P")) {
                    try {
                        config.setPassword(value);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse password option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("t")) {
                    try {
                        config.setTopic(value);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse topic name option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("q")) {
                    try {
                        config.setQos(value);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse qos option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("ci")) {
                    try {
                        config.setClientId(value);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse client-id option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("cs")) {
                    try {
                        // The -cs option takes no value; its presence alone turns clean session
                        // on.
                        config.setCleanSession(true);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse clean-session option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("rc")) {
                    try {
                        config.setReconnectCount(value);
                    } catch (Exception e) {
                        SimplePublisher.logger.error(String.format("ERROR: failed to parse reconnect-count option, %s ",
                                                                   e.getMessage()));
                        System.exit(1);
                    }
                } else {
                    System.err.println(String.format("unknown option %s", option));
                    SimplePublisher.showHelpMenu(options);
                    System.exit(1);
                }
            } catch (Exception e) {
                // Catches anything thrown outside the per-option handlers, such as from
                // showVersion or showHelpMenu.
                SimplePublisher.logger.error(String.format("ERROR: failed to parse the commands: %s",
                                                           e.getMessage()));
                System.exit(1);
            }
        }

        // init the publisher
        try {
            // init and connect run before any task is scheduled, so the first publish already has
            // a connected client; a failure in either exits with status 1.
            SimplePublisher.publisher = new MqttPublisher(config);
            SimplePublisher.publisher.init();
            SimplePublisher.publisher.connect();
        } catch (Exception e) {
            SimplePublisher.logger.error(e.getMessage());
            System.exit(1);
        }

        // message of byte to publish
        SimplePublisher.byteArray = new byte[size];
        // The payload is size copies of one fixed byte value, built once and reused by every
        // publish.
        for (int i = 0; i < size; i++) {
            byteArray[i] = 0x61;
        }

        // set task to publish every per $interval microsecond(s)
        SimplePublisher.publishTask =
                new ScheduledThreadPoolExecutor(SimplePublisher.poolSize).scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs with no initial delay and a period of interval microseconds;
                            // with the default 1000 that aims at about 1000 publishes per second.
                            SimplePublisher.publisher.publish(SimplePublisher.byteArray, true);
                        } catch (Exception e) {
                            SimplePublisher.logger.error(e);
                            // A failed publish is logged and not counted, so sum only counts
                            // publishes that returned normally.
                            return;
                        }

                        SimplePublisher.sum++;
                    }
                }, 0, interval, TimeUnit.MICROSECONDS);

        // set task to count 
        SimplePublisher.countTask =
                new ScheduledThreadPoolExecutor(SimplePublisher.poolSize).scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // The first report comes after five seconds, then one every five seconds.
                        SimplePublisher.logger.info(String.format("published sum: %d", SimplePublisher.sum));
                    }
                }, 5, 5, TimeUnit.SECONDS);

        // shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // Runs on the System.exit from the main loop as well as on any other JVM shutdown.
            @Override
            public void run() {
                // try to stop all tasks
                SimplePublisher.publishTask.cancel(true);
                SimplePublisher.countTask.cancel(true);
                // Waits for at most three one-second sleeps for the publish task to report
                // cancelled; an interrupted sleep goes round again without counting.
                int loop = 0;
                while (true) {
                    if (!SimplePublisher.publishTask.isCancelled()) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            continue;
                        }

                        loop++;
                        if (loop == 3) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // close the publisher
                SimplePublisher.publisher.close();
                
                // set the stop flag
                SimplePublisher.stopped = true;

                // Logged after the tasks are cancelled and the publisher closed, so it reports the
                // final value of sum.
                SimplePublisher.logger.info(String.format("Stopped. Total published sum: %d", SimplePublisher.sum));
            }
        });

        // stopped is set only in the shutdown hook, so this loop ends only once the JVM is
        // shutting down.
        while (!SimplePublisher.stopped) {
            // A count of 0 means run until shut down; otherwise exit once sum reaches count, e.g.
            // with -c 100 the first check after 100 successful publishes exits, and that check can
            // come up to two seconds later.
            if (count > 0 && SimplePublisher.sum >= count) {
                // System.exit starts the shutdown hook, which cancels the tasks and closes the
                // publisher.
                System.exit(0);
            } else {
                Thread.sleep(2000L);
            }
        }
    }
}
