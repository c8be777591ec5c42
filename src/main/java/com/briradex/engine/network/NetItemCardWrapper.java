package com.briradex.engine.network;

import com.briradex.engine.ui.element.CardTable;

/**
 * Remembers which card table waits for the answer to a net item.
 */
public class NetItemCardWrapper {
    int netItemId;
    NetItem netItem;
    CardTable cardTable;
}
