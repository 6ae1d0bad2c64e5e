package com.dalvolia.upload;

/**
 * Marker type with no members.
 */
public  interface RemoteService {  }
