/*
 * Runs a shell command and collects its exit code and output.
 */
package com.lanrato.riversdk.common.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class ShellUtils {

    /**
     * Runs the command in sh (or su when asked for root) and waits for it.
     */
    public static CommandResult execCmd(String command, boolean isRoot) {
        // Stays -1 unless waitFor returns, so a failed start, a write error or an interrupted wait
        // all report -1.
        int result = -1;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        Process process = null;
        try {
            // The command goes to the interpreter's stdin rather than the exec arguments. The
            // trailing exit makes the shell end after it, and closing the stream ends its input.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // Uses the platform default charset. A null command throws here, which gives -1 with
            // the exception message in errorMsg.
            os.write(command.getBytes());
            os.writeBytes("\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // Standard output is read to its end before standard error, both as UTF-8. Lines are
            // rejoined with '\n' and no trailing newline.
            readAll(new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")), successMsg);
            readAll(new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8")), errorMsg);
            result = process.waitFor();
        } catch (Exception e) {
            // The exception message is appended straight after any error text already read, with
            // no separator.
            errorMsg.append(e.getMessage());
        } finally {
            if (process != null) {
                // Runs in finally, so the process is destroyed even when writing, reading or
                // waiting threw.
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg.toString(), errorMsg.toString());
    }

    private static void readAll(BufferedReader reader, StringBuilder builder) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
            reader.close();
        } catch (Exception e) {
            // partial output is kept
        }
    }

    /**
     * Public mutable fields. From execCmd, successMsg and errorMsg are never null, though either
     * may be empty.
     */
    public static class CommandResult {

        /**
         * The exit code, -1 when the command could not run.
         */
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            return "CommandResult{result=" + result + ", successMsg='" + successMsg + "', errorMsg='" + errorMsg + "'}";
        }
    }
}
