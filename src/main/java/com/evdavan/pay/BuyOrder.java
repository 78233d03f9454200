/*
 * Order subtype that adds a price and a server id with plain accessors; toString prints these two
 * and then appends the parent Order's own string.
 */
package com.evdavan.pay;

public class BuyOrder extends Order implements Proguard {
    private int price;
    private int serverId;

    public int getPrice() {
        return price;
    }

    public int getServerId() {
        return serverId;
    }

    public void setPrice(final int price) {
        this.price = price;
    }

    public void setServerId(final int serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "BuyOrder{" +
                "price=" + price +
                ", serverId=" + serverId +
                "} " + super.toString();
    }
}
