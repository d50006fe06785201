/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves. OneDrive
 * sign-in cannot be had here: signing in always fails with a ClientException.
 */
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message) {
        super(message);
    }
}
