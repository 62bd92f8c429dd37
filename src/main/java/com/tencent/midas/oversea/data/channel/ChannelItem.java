package com.tencent.midas.oversea.data.channel;

/** A pay channel the hub offers. */
public class ChannelItem {
    public String id = "";
}
