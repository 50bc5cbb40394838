package mtopsdk.mtop.domain;

import java.io.Serializable;

/**
 * Stand-in for mtopsdk (outside framework code): marks a request or data object of the gateway.
 */
public interface IMTOPDataObject extends Serializable {
}
