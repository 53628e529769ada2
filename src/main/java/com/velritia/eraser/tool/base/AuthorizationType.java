package com.velritia.eraser.tool.base;

/**
 * Permission groups that MainCommunicator.authorize can ask for.
 */
public enum AuthorizationType {
    STORAGE,
    CAMERA,
    PACKS
}
