package com.alteto.blueline.objects;

/**
 * A city / location choice for the provider search: an item of the City lookup list.
 */
public class City extends XmlLookup {

	private static final long serialVersionUID = 1L;
}
