package com.zenravel.plugin.drupal.enums;

/**
 * Kind of Drupal server the services talk to.
 */
public enum ServerType {
    REST_SERVER
}
