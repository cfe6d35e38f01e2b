package com.pelviria.value;

/**
 * Message row kinds; adapters use the ordinals as RecyclerView view types.
 */
public enum MessageItemViewType {
    OutgoingText, IncomingText, OutgoingPhoto, IncomingPhoto
}
