package com.chinaums.opensdk.net.action.model;

/**
 * A session that the host app keeps itself and hands to OpenNetManager; the face SDK sets none.
 */
public class ExternalSession {
}
