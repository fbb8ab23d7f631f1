/*
 * Turns a book item's stored tag into an immutable record of title, author and two parallel page
 * lists, raw and filtered, where each filtered entry falls back to its raw page. getPages later
 * picks one list and parses each page into a chat component, showing a page as literal text when
 * it will not parse.
 */
package com.od105.bossmusic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Reads the title, author and pages stored in a book item's legacy NBT.
 */
public record LegacyBookContent(Title title, String author, List<String> pages, List<String> filteredPages) {
  public record Title(String raw, String filtered) {
    public String get(boolean filter) {
      return filter ? filtered : raw;
    }
  }

  /**
   * Returns null unless the stack passes both checks, so callers must handle null. Filtered pages
   * are looked up by page index as a string key ("0", "1", …), so a stored key "7" in a three-page
   * book is never read.
   */
  public static LegacyBookContent read(ItemStack stack) {
    if (!stack.m_150930_(Items.f_42615_) || !stack.m_41782_()) return null;
    CompoundTag tag = stack.m_41783_();
    String title = tag.m_128461_("title");
    ListTag raw = tag.m_128437_("pages", Tag.TAG_STRING);
    CompoundTag filtered = tag.m_128469_("filtered_pages");
    List<String> pages = new ArrayList<>();
    List<String> filteredPages = new ArrayList<>();
    for (int i = 0; i < raw.size(); i++) {
      String page = raw.m_128778_(i);
      pages.add(page);
      // Falls back to the raw page when no filtered copy is stored for it.
      filteredPages.add(filtered.m_128425_(Integer.toString(i), Tag.TAG_STRING)
        ? filtered.m_128461_(Integer.toString(i))
        : page);
    }
    // List.copyOf makes both page lists unmodifiable, so the record cannot be changed through
    // them.
    return new LegacyBookContent(
      new Title(title, tag.m_128425_("filtered_title", Tag.TAG_STRING) ? tag.m_128461_("filtered_title") : title),
      tag.m_128461_("author"),
      List.copyOf(pages),
      List.copyOf(filteredPages));
  }

  public List<Component> getPages(boolean filtered) {
    // Parses on every call and caches nothing.
    return (filtered ? filteredPages : pages).stream().map(LegacyBookContent::parsePage).toList();
  }

  /**
   * A null parse result becomes an empty component, and malformed JSON is shown as the raw page
   * text.
   */
  private static Component parsePage(String page) {
    try {
      Component parsed = Component.Serializer.m_130701_(page);
      return parsed == null ? Component.m_237119_() : parsed;
    } catch (RuntimeException malformed) {
      return Component.m_237113_(page);
    }
  }
}
