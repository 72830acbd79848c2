/*
 * Holds a parsed keyboard reply: a keyboard description plus groups of named commands, with
 * helpers that flatten those groups. groupNames and allCommandNames walk responses in array order,
 * and isSuggestedResponse builds on groupNames.
 */
package digit.android.app.api.keyboard;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiKeyboardResponse implements Serializable {

    @Expose
    public Keyboard keyboard;
    @Expose
    public Response[] responses;

    /**
     * Collects each group's name in array order; the capacity of 5 is only an initial size, not a
     * limit. A null responses array makes the loop throw NullPointerException.
     */
    public ArrayList<String> groupNames() {
        ArrayList<String> groupNames = new ArrayList<>(5);
        for (Response response : responses) {
            groupNames.add(response.groupName);
        }
        return groupNames;
    }

    /**
     * Flattens commands across groups, keeping group order then command order; groups holding [a,
     * b] and [c] give [a, b, c].
     */
    public ArrayList<String> allCommandNames() {
        ArrayList<String> commandNames = new ArrayList<>();
        for (Response response : responses) {
            for (Command command : response.commands) {
                commandNames.add(command.name);
            }
        }

        return commandNames;
    }

    /**
     * True when any group is named exactly "SUGGESTED", case-sensitive; each call rebuilds the
     * name list from responses.
     */
    public boolean isSuggestedResponse(){
        return (groupNames() != null && groupNames().contains("SUGGESTED"));
    }

    public class Keyboard implements Serializable {
        @Expose
        public String type;
        @Expose
        public KeyboardResponse[] responses;
        @Expose
        public String placeholder;
        @Expose
        public Boolean force;
    }

    public class KeyboardResponse implements Serializable {
        @Expose
        public String partial;
    }

    public class Response implements Serializable {
        @Expose
        public String groupName;
        @Expose
        public Command[] commands;
    }

    public class Command implements Serializable {
        @Expose
        public String name;
        @Expose
        public String action;
    }
}
