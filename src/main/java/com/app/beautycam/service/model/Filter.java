package com.app.beautycam.service.model;

/**
 * A filter pack as the storage reports it while installing: its pack id and name.
 */
public class Filter {

    public final String id;
    public final String name;

    public Filter(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
