package com.ralvivel.secretbasetrainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Values shared by every part of the mod.
 */
public final class Constants {

    public static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_secret_base_trainer");

    private Constants() {
    }
}
