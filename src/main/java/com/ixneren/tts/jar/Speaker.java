package com.ixneren.tts.jar;

import java.io.Serializable;

/** A voice of the speech engine: its id (the engine's voice name) and the name shown to the user. */
public class Speaker implements Serializable {
    private final String id;
    private final String name;

    public Speaker(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by id alone, so the display name plays no part; a null id makes equals and
        // hashCode throw.
        return o instanceof Speaker && ((Speaker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
