/*
 * Package-private abstract base class with no members, which FramedChannel extends.
 */
package com.dalvolia.upload;

abstract class ChannelBase {ChannelBase() {}
}
