// Stand-in for the app's comic server, used by tests and the start command: generated images
// (covers, pages, avatars, ads, sealed pictures) and chapter zips for offline reading, plus the
// addresses the JSON answers give for them.
package comicserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Files {
    private Files() {
    }

    static final int PAGE_W = 360;
    static final int PAGE_H = 540;

    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    static String cover(String base, Store.Comic c) {
        return base + "/files/cover/" + c.id + ".png";
    }

    static String avatar(String base, Store.User u) {
        return base + "/files/avatar/" + u.id + "-" + u.avatarId + ".png";
    }

    static String author(String base, int authorId) {
        return base + "/files/author/" + authorId + ".png";
    }

    static String image(String base, String name) {
        return base + "/files/img/" + name + ".png";
    }

    /** Page image; quality "05" (low) or "50" (high); only readable chapters' answers carry it. */
    static String page(String base, Store.Chapter ch, int imageId, String quality) {
        return base + "/files/page/" + ch.id + "-" + ch.token + "/" + imageId + "_" + quality + ".png";
    }

    static String zip(String base, Store.Chapter ch) {
        return base + "/files/zip/" + ch.id + "-" + ch.token + ".zip?update_time=" + ch.passTime;
    }

    /** "blur" is public; "preview" and "high" carry the chapter token and go to buyers only. */
    static String seal(String base, Store.SealImage s, String kind, Store.Chapter ch) {
        return base + "/files/seal/" + s.id + "-" + kind + ("blur".equals(kind) ? "" : "-" + ch.token) + ".png";
    }

    static String apk(String base, Store.Game g) {
        return base + "/files/apk/" + g.id + ".apk";
    }

    static Object serve(Req r) throws IOException {
        String[] parts = r.path.substring("/files/".length()).split("/");
        String kind = parts[0];
        String last = parts[parts.length - 1];
        String name = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
        Store s = r.store;
        switch (kind) {
            case "cover" -> {
                Store.Comic c = s.comics.get(parseInt(name));
                if (c != null) {
                    return png("cover" + c.id, 300, 400, Png.colour(c.hue, 2), String.valueOf(c.id));
                }
            }
            case "page" -> {
                String[] chapterAndToken = parts[1].split("-");
                Store.Chapter ch = s.chapters.get(parseInt(chapterAndToken[0]));
                if (ch != null && chapterAndToken.length == 2 && ch.token.equals(chapterAndToken[1])) {
                    int imageId = parseInt(name.split("_")[0]);
                    int index = imageId - ch.id * 100;
                    if (index >= 1 && index <= ch.imageCount) {
                        return pagePng(s, ch, index);
                    }
                }
            }
            case "zip" -> {
                String[] chapterAndToken = name.split("-");
                Store.Chapter ch = s.chapters.get(parseInt(chapterAndToken[0]));
                if (ch != null && chapterAndToken.length == 2 && ch.token.equals(chapterAndToken[1])) {
                    return Api.Raw.bytes("application/zip", zipOf(s, ch));
                }
            }
            case "seal" -> {
                String[] bits = name.split("-");
                Store.SealImage seal = s.seals.get(parseInt(bits[0]));
                if (seal != null && bits.length >= 2) {
                    Store.Chapter ch = s.chapters.get(seal.chapterId);
                    if ("blur".equals(bits[1])) {
                        return png("sealblur" + seal.id, 300, 300, 0xB0B0B0, "");
                    } else if (bits.length == 3 && ch.token.equals(bits[2])) {
                        return png("seal" + seal.id, 300, 300, Png.colour(seal.id * 13, 3), String.valueOf(seal.id));
                    }
                }
            }
            case "avatar" -> {
                Store.User u = s.users.get(parseInt(name.split("-")[0]));
                if (u != null && u.avatar != null) {
                    return Api.Raw.bytes(u.avatar.length > 1 && u.avatar[1] == 'P' ? "image/png" : "image/jpeg", u.avatar);
                } else if (u != null) {
                    return png("avatar" + u.id, 120, 120, 0x9E9E9E, u.nickname == null ? "" : String.valueOf(u.id % 100));
                }
            }
            case "author" -> {
                return png("author" + name, 120, 120, Png.colour(parseInt(name) * 41, 1), "A" + (parseInt(name) % 100));
            }
            case "apk" -> {
                Store.Game g = s.games.get(parseInt(name));
                if (g != null) {
                    // built once: the zip's entry times would differ between a download and a resumed range
                    return Api.Raw.bytes("application/vnd.android.package-archive", CACHE.computeIfAbsent("apk" + g.id, k -> {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                            zip.putNextEntry(new ZipEntry("readme.txt"));
                            zip.write(("stand-in package for " + g.pkg).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        } catch (java.io.IOException e) {
                            throw new java.io.UncheckedIOException(e);
                        }
                        return bytes.toByteArray();
                    }));
                }
            }
            case "img" -> {
                int hash = name.hashCode() & 0x7fffffff;
                String label = name.replaceAll("[^0-9A-Za-z]", "");
                return png("img" + name, 400, 225, Png.colour(hash % 360, hash % 5), label.length() > 8 ? label.substring(0, 8) : label);
            }
            default -> {
            }
        }
        return new Api.Raw(404, "text/plain", "not found".getBytes(), Map.of());
    }

    private static Api.Raw pagePng(Store s, Store.Chapter ch, int index) {
        Store.Comic c = s.comics.get(ch.comicId);
        return Api.Raw.bytes("image/png", CACHE.computeIfAbsent("page" + ch.id + "/" + index,
                k -> Png.solid(PAGE_W, PAGE_H, Png.colour(c.hue, ch.index + index), (ch.index + 1) + "P" + index)));
    }

    /** The chapter's pages, each stored under its image id (the name the reader looks up). */
    static byte[] zipOf(Store s, Store.Chapter ch) throws IOException {
        byte[] cached = CACHE.get("zip" + ch.id);
        if (cached != null) {
            return cached;
        }
        Store.Comic c = s.comics.get(ch.comicId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= ch.imageCount; i++) {
                zip.putNextEntry(new ZipEntry(String.valueOf(ch.imageId(i - 1))));
                zip.write(Png.solid(PAGE_W, PAGE_H, Png.colour(c.hue, ch.index + i), (ch.index + 1) + "P" + i));
                zip.closeEntry();
            }
            for (Store.SealImage seal : ch.seals) {
                zip.putNextEntry(new ZipEntry(String.valueOf(seal.id)));
                zip.write(Png.solid(300, 300, 0xB0B0B0, ""));
                zip.closeEntry();
            }
        }
        CACHE.put("zip" + ch.id, bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static Api.Raw png(String key, int w, int h, int rgb, String text) {
        return Api.Raw.bytes("image/png", CACHE.computeIfAbsent(key, k -> Png.solid(w, h, rgb, text)));
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
