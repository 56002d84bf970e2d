package com.sollaza.ythelpers.Model;

/**
 * The server's answer to a change. id is the new row's id where one was made (the user log's for
 * updateUserLog).
 */
public class ResponseModel {

    private boolean success;
    private String message;
    private int id;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }
}
