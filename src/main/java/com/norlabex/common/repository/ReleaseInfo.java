package com.norlabex.common.repository;

/**
 * Information held for a release. Nothing reads any of it yet.
 */
public class ReleaseInfo {
}
