package mtopsdk.mtop.domain;

/**
 * Stand-in for mtopsdk (outside framework code): the transport of a gateway call.
 */
public enum ProtocolEnum {
    HTTP, HTTPSECURE
}
