package com.aliyun.alink.business.alink;

/**
 * The Alink SDK's business entry, whose presence the Opple route checks for by name before it asks
 * for the user's devices (that request goes through com.aliyun.alink.business.mtop.MtopBusiness).
 */
public class ALinkBusiness {
}
