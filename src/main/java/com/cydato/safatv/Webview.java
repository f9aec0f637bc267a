/*
 * Only the extra key differs from EmbedPlayer; layout, decoding and back are inherited.
 */
package com.cydato.safatv;

/**
 * Web screen of the radio list: EmbedPlayer showing the decoded "embed" address. It gets no
 * "GetBack", so back closes it.
 */
public class Webview extends EmbedPlayer {

    @Override
    String addressKey() {
        return "embed";
    }
}
