/*
 * Help activity adding nothing beyond what HelpActivity provides.
 */
package com.velritia.eraser.tool.help;

public class HelpMenu extends HelpActivity {
}
