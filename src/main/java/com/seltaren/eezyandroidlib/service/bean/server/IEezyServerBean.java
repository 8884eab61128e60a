package com.seltaren.eezyandroidlib.service.bean.server;

/**
 * A bean exchanged with the server.
 */
public interface IEezyServerBean {
}
