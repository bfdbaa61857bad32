/*
 * Command-line subscriber that connects to an MQTT broker, subscribes to the configured topic,
 * logs every received message and reports throughput. main parses options into an MqttConfig,
 * builds a MqttSubscriber with the static callback, then calls init, connect and subscribe in that
 * order. The callback updates the shared sum and totalSize, a scheduled task logs the count and
 * average message length every five seconds, and a shutdown hook cancels that task, closes the
 * subscriber and sets stopped so that main's polling loop ends. There is no message limit; it runs
 * until the JVM is shut down.
 */
package com.cisco.mqtt.sample;

import com.cisco.mqtt.client.MqttCallBack;
import com.cisco.mqtt.client.MqttConfig;
import com.cisco.mqtt.client.MqttSubscriber;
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
 * Simple Subscriber Sample
 *
 */
public class SimpleSubscriber {
    private static final Logger logger = LogManager.getLogger(SimpleSubscriber.class);

    /**
     * Core thread count for the executor that runs the reporting task.
     */
    private final static int poolSize = 1000;

    // is stopped
    private static Boolean stopped = false;

    // count publish message
    private static ScheduledFuture<?> countTask = null;

    // MQTT subscriber client instance
    private static MqttSubscriber subscriber = null;

    // the sum received from server
    private static volatile Long sum = 0L;

    // the total size received from server
    private static volatile Long totalSize = 0L;

    /**
     * A static field, so it already exists when main passes it to the subscriber constructor;
     * MqttSubscriber calls it for each message that has a payload.
     */
    private static MqttCallBack callback = new MqttCallBack() {
        @Override
        public void onMessageArrived(String topic, String message) {
            SimpleSubscriber.sum++;
            // Adds the length of the message text in chars, not payload bytes, so the reported
            // average size is in characters.
            SimpleSubscriber.totalSize += message.length();
            SimpleSubscriber.logger.info(String.format("%s: %s", topic, message));
        }
        // Reconnect and connection-lost events are accepted and ignored.
        @Override
        public void onReconnected() {}

        @Override
        public void onConnectionLost(Throwable cause) {}
    };

    @SuppressWarnings("static-access")
    private static Options customizedOptions() {
        // The same options as the publisher sample minus count, interval and size; main's option
        // loop compares against these short names.
        Options options = new Options();
        options.addOption("V", "version",           false,    "display version"            );
        options.addOption("b", "broker",            true,     "broker url"                 );
        options.addOption("u", "username",          true,     "broker username"            );
        options.addOption("P", "password",          true,     "broker password"            );
        options.addOption("t", "topic",             true,     "topic name"                 );
        options.addOption("q", "qos",               true,     "qos of subscriber, 0-2"     );
        options.addOption("ci","client-id",         true,     "client ID"                  );
        options.addOption("cs","clean-session",     false,    "clean session or not"       );
        options.addOption("rc","reconnect-count",   true,     "reconnect count"            );
        options.addOption("h", "help",              false,    "display help menu"          );
        return options;
    }

    private static void showVersion() {
        System.out.println(String.format("Version: %s",
                                         Resource.getVersion()));
    }

    private static void showHelpMenu(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("cisco_mqtt_subscriber_sample", options);
    }

    public static void main(String []args) throws Exception {
        // parse the commands
        Options options = SimpleSubscriber.customizedOptions();

        MqttConfig config = new MqttConfig();

        BasicParser parser = new BasicParser();
        CommandLine cmd = null;
        try {
            // On a parse error System.exit does not return, so cmd is non-null once this block is
            // passed.
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            SimpleSubscriber.logger.error(String.format("ERROR: failed to parse command: %s",
                                                        e.getMessage()));
            System.exit(1);
        }

        // Each parsed option is applied in turn; reaching -V or -h exits immediately.
        Option[] opts = cmd.getOptions();
        for (Option opt : opts) {
            String option = opt.getOpt();
            String value = opt.getValue();

            try {
                if (option.equals("V")) {
                    SimpleSubscriber.showVersion();
                    System.exit(0);
                } else if (option.equals("h")) {
                    SimpleSubscriber.showHelpMenu(options);
                    System.exit(0);
                } else if (option.equals("b")) {
                    try {
                        config.setBrokerUrl(value);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse broker url option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("u")) {
                    try {
                        config.setUsername(value);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse username option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("P")) {
                    try {
                        config.setPassword(value);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse password option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("t")) {
                    try {
                        config.setTopic(value);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse topic name option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("q")) {
                    try {
                        config.setQos(value);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse qos option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("ci")) {
                    try {
                        config.setClientId(value);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse client-id option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("cs")) {
                    try {
                        // The -cs option takes no value; its presence alone turns clean session
                        // on.
                        config.setCleanSession(true);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse clean-session option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else if (option.equals("rc")) {
                    try {
                        config.setReconnectCount(value);
                    } catch (Exception e) {
                        SimpleSubscriber.logger.error(String.format("ERROR: failed to parse reconnect-count option, %s ",
                                                                    e.getMessage()));
                        System.exit(1);
                    }
                } else {
                    System.err.println(String.format("unknown option %s", option));
                    SimpleSubscriber.showHelpMenu(options);
                    System.exit(1);
                }
            } catch (Exception e) {
                // Catches anything thrown outside the per-option handlers, such as from
                // showVersion or showHelpMenu.
                SimpleSubscriber.logger.error(String.format("ERROR: failed to parse the commands: %s",
                                                            e.getMessage()));
                System.exit(1);
            }
        }

        // init the subscriber instance
        try {
            // subscribe would start a missing or disconnected client itself, but init and connect
            // run first here; a failure in any step, including subscribe throwing when the config
            // yields no topics, exits with status 1 before the reporting task starts.
            SimpleSubscriber.subscriber = new MqttSubscriber(config, SimpleSubscriber.callback);
            SimpleSubscriber.subscriber.init();
            SimpleSubscriber.subscriber.connect();
            SimpleSubscriber.subscriber.subscribe();
        } catch (Exception e) {
            e.printStackTrace();
            SimpleSubscriber.logger.error(e.getMessage());
            System.exit(1);
        }

        // create a task to count received
        SimpleSubscriber.countTask =
                new ScheduledThreadPoolExecutor(SimpleSubscriber.poolSize).scheduleAtFixedRate(
                new Runnable() {
                            @Override
                            public void run() {
                                // Integer average of message length, e.g. totalSize 1000 over sum
                                // 3 logs 333; the guard keeps it at 0 before any message arrives,
                                // avoiding division by zero.
                                long avg = 0L;
                                if (SimpleSubscriber.sum > 0L && SimpleSubscriber.totalSize > 0L) {
                                    avg = SimpleSubscriber.totalSize/SimpleSubscriber.sum;
                                }
                                SimpleSubscriber.logger.info(String.format("consumed sum: %d, avg size: %d",
                                            SimpleSubscriber.sum, avg));
                            }
                        }, 5, 5, TimeUnit.SECONDS);

        // shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // Runs on any JVM shutdown; the subscriber is closed before stopped is set, so the
            // main loop ends only after close returns.
            @Override
            public void run() {
                // try to stop the count task
                SimpleSubscriber.countTask.cancel(true);

                // close the subscriber
                SimpleSubscriber.subscriber.close();

                // set the stop flag
                SimpleSubscriber.stopped = true;

                // The same average as the periodic report, computed again for the final log line.
                long avg = 0L;
                if (SimpleSubscriber.sum > 0L && SimpleSubscriber.totalSize > 0L) {
                    avg = SimpleSubscriber.totalSize/SimpleSubscriber.sum;
                }

                SimpleSubscriber.logger.info(String.format("Stopped. Total consumed sum: %d, avg size: %d",
                                             SimpleSubscriber.sum, avg));
            }
        });

        // The main thread only waits here; messages arrive through the callback and reports come
        // from the scheduled task.
        while (!SimpleSubscriber.stopped) {
            Thread.sleep(2000L);
        }
    }
}
