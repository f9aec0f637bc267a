package com.cydato.safatv;

/**
 * Web screen of a notification: EmbedPlayer showing the decoded "datam" address, with no names or
 * picture in the payload.
 */
public class WebviewNotfication extends EmbedPlayer {
}
