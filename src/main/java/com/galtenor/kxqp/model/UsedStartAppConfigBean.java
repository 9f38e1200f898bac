package com.galtenor.kxqp.model;

/** Server configuration cached by GlobalConfig. */
public class UsedStartAppConfigBean {
}
