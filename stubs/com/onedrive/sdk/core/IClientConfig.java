/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves. OneDrive
 * sign-in cannot be had here: signing in always fails with a ClientException.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.ILogger;

public interface IClientConfig {
    IAuthenticator getAuthenticator();

    ILogger getLogger();
}
