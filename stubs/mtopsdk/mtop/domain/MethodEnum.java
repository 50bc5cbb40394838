package mtopsdk.mtop.domain;

/**
 * Stand-in for mtopsdk (outside framework code): the HTTP method of a gateway call.
 */
public enum MethodEnum {
    GET, POST
}
