/*
 * Keeps cart products in insertion order, allowing duplicates.
 */
package com.alteto.blueline;

import com.alteto.blueline.objects.HomePkg;

import java.util.ArrayList;

public class ModelCart {

    private ArrayList<HomePkg> cartProducts = new ArrayList<HomePkg>();

    public HomePkg getProducts(final int pPosition) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return this.cartProducts.get(pPosition);
    }

    public void setProducts(final HomePkg Products) {
        this.cartProducts.add(Products);
    }
    public int getCartSize(){
    	return cartProducts.size();
    }
    public ArrayList<HomePkg> getList(){
    	// Returns the live list, so callers' changes alter the cart.
    	return cartProducts;
    }
    public boolean checkProductInCart(HomePkg aProduct) {
        // Matches using HomePkg.equals.
        return cartProducts.contains( aProduct );
      }
    
}
