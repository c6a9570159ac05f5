package com.allmodulelib.interfaces;

/**
 * Marks a screen that asks for the app's permissions.
 */
public interface PermissionListener {
}
