// Replacement for the RxFFmpeg library: runs the system's ffmpeg as a child process and reports to a subscriber.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Run runCommandRxJava(String[] command) {
        return new Run(command);
    }

    public static class Run {
        private final String[] command;
        private final Handler main = new Handler(Looper.getMainLooper());

        Run(String[] command) {
            this.command = command;
        }

        public void subscribe(RxFFmpegSubscriber subscriber) {
            new Thread(() -> {
                ArrayDeque<String> last = new ArrayDeque<>();
                long duration = 0;
                try {
                    Process process = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        Matcher m = DURATION.matcher(line);
                        if (duration == 0 && m.find()) {
                            duration = millis(m);
                        }
                        m = TIME.matcher(line);
                        if (m.find()) {
                            long time = millis(m);
                            int percent = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                            main.post(() -> subscriber.onProgress(percent, time));
                        } else if (!line.trim().isEmpty()) {
                            last.addLast(line);
                            if (last.size() > 3) {
                                last.removeFirst();
                            }
                        }
                    }
                    if (process.waitFor() == 0) {
                        main.post(subscriber::onFinish);
                        return;
                    }
                } catch (Exception e) {
                    last.addLast(String.valueOf(e));
                }
                String message = String.join("\n", last);
                main.post(() -> subscriber.onError(message));
            }).start();
        }
    }

    static long millis(Matcher m) {
        return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                + Math.round(Double.parseDouble(m.group(3)) * 1000);
    }
}
