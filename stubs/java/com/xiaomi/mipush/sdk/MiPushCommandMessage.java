// Stand-in for the Xiaomi push SDK's MiPushCommandMessage: a command's name, arguments and result
// (result code 0 is success).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;
    private final String reason;
    private final ArrayList<String> arguments;

    public MiPushCommandMessage(String command, long resultCode, String reason, String... arguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.arguments = new ArrayList<String>(Arrays.asList(arguments));
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }
}
