/*
 * Enumerates four file kinds: avatar, small avatar, cover and chatting file.
 */
package com.pelviria.util;

public enum FileType {
    Avatar,
    AvatarSmall,
    Cover,
    ChattingFile
}
