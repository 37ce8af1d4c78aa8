// Stand-in for the merge-SDK host's pay parameters, filled by the game (price in fen).
package com.jjyou.elvatix.bean;

public class PayParams {
    public String cporderID;
    public String vip;
    public String roleId;
    public int price;
    public String serverId;
    public String productName;
    public String productDesc;
    public String orderID;

    public String getCporderID() { return cporderID; }
    public String getVip() { return vip; }
    public String getRoleId() { return roleId; }
    public int getPrice() { return price; }
    public String getServerId() { return serverId; }
    public String getProductName() { return productName; }
    public String getProductDesc() { return productDesc; }
    public String getOrderID() { return orderID; }
}
