package com.telnodex.profile.service.impl.operation;

/**
 * Base operation class
 */
class ProfileOperation {}
