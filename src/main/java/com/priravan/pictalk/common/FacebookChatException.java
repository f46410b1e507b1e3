package com.priravan.pictalk.common;

public class FacebookChatException extends Exception {

    /**
     * The error category is stored, but only the message is exposed.
     */
    FacebookChat.ERRORTYPE types;
    String errorMessage;

    public FacebookChatException(FacebookChat.ERRORTYPE type, String message) {
        types = type;
        errorMessage = message;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

}
