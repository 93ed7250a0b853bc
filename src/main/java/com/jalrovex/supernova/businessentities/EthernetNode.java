package com.jalrovex.supernova.businessentities;

/**
 *
 * EthernetNode Interface
 *
 * An interface trying to group all node types using the Ethernet network
 *
 */
public interface EthernetNode {
}
