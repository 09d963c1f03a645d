package com.norlabex.common.bpd.base;

/**
 * The internal objects, under GT.System.InternalObjects, that define events and are fetched when
 * a business process starts. None is built into this model.
 */
public class EventClasses
{
    public static final String[] classes = {};
}
