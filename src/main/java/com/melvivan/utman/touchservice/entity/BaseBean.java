package com.melvivan.utman.touchservice.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Common part of the key, mouse and direction beans: an id and the entity tag each subclass sets.
 */
public class BaseBean implements Serializable {

    protected int id;
    protected String entity;

    /**
     * A copy through serialization, so nested lists and beans are copied too.
     */
    public Object deepClone() throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(this);
        out.flush();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in.readObject();
    }
}
