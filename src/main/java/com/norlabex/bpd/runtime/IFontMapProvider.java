/*
 * Supplies a raw, untyped Map through its single method.
 */
package com.norlabex.bpd.runtime;

import java.util.Map;

public interface IFontMapProvider {

    Map getFontMap();
}
