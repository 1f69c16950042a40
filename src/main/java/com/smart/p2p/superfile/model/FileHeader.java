package com.smart.p2p.superfile.model;

import java.io.Serializable;

/**
 * Sent ahead of a file's bytes on a transfer socket: the file name and how many bytes follow.
 */
public class FileHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final long length;

    public FileHeader(String name, long length) {
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public long getLength() {
        return length;
    }
}
