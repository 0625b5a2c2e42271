package com.melsavio.utils.event;

/**
 * Posted after an address was saved; the address list reloads.
 */
public class AddressManagementEvent {
}
