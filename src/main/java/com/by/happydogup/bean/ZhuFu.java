package com.by.happydogup.bean;

/**
 * The greeting content ZhufuApi fetches; no screen reads it.
 */
public class ZhuFu {
}
