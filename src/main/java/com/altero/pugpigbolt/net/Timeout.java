package com.altero.pugpigbolt.net;

/**
 * Declares no members, so it holds no state or behaviour.
 */
public class Timeout {
}
