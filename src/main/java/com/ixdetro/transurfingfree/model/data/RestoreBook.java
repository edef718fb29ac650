package com.ixdetro.transurfingfree.model.data;

/**
 * One purchase restored from the server: a book id and its type (0 book, 1 audio book, 2 both).
 */
public class RestoreBook {

    private final int id;
    private final int type;

    public RestoreBook(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getid() {
        return id;
    }

    public int gettype() {
        return type;
    }
}
