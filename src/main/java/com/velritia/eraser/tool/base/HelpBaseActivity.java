package com.velritia.eraser.tool.base;

/**
 * Hooks HelpActivity calls on a help page to restart its demo.
 */
public interface HelpBaseActivity {
    void initEventList();

    void initFilteringTask();
}
