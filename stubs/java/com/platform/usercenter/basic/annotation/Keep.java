package com.platform.usercenter.basic.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the vendor account library's marker of classes kept from shrinking.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
