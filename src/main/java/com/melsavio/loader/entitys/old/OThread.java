/*
 * Holds a thread id and name; OComic reads thread_id when building its static model.
 */
package com.melsavio.loader.entitys.old;

public class OThread {
    String thread_id;
    String name;
}
