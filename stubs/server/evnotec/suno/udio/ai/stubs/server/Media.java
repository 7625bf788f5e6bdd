/*
 * Builds media from request text with no outside service. words splits text into lowercase letter
 * and digit tokens, and these drive noteCount, seconds and wav: one sine or square note per word,
 * its pitch picked from a fixed scale by the word's hash, 4 to 24 notes of 0.35 s each at 16 kHz.
 * png fills a single-colour RGB image, taking the colour from the seed's hash, and packs it into
 * CRC32-checked chunks; pdf writes a five-object PDF whose xref offsets are counted as it is
 * built. title, lyrics and shortLyrics use content (words of three or more letters outside a small
 * stop list) and the caller's Random, so the same prompt and seed give the same text. lyrics
 * repeats one chorus twice, and shortLyrics cuts at a line break at or before 340 characters.
 */
package evnotec.suno.udio.ai.stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the backend stand-in (see BackendServer): the plain "generation" it serves in place of the
 * real AI services. Audio is a WAV melody whose notes and length come from the request's words,
 * images are solid-colour PNGs, certificates a one-page PDF, lyrics lines made of the prompt's words.
 */
final class Media {
    static final int RATE = 16000;
    static final double NOTE_SECONDS = 0.35;
    private static final int[] SCALE = {0, 2, 4, 7, 9, 12, 14, 16};

    private Media() {
    }

    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+")) {
            if (!w.isEmpty() && !w.startsWith("'")) out.add(w);
        }
        return out;
    }

    /** Number of notes the melody of text has (1 per word, 4..24). */
    static int noteCount(String text) {
        return Math.max(4, Math.min(24, words(text).size()));
    }

    /** Whole seconds of the melody of text, as MusicHistoryBean.duration gives them. */
    static long seconds(String text) {
        return Math.max(1, Math.round(noteCount(text) * NOTE_SECONDS));
    }

    /** A mono 16-bit WAV: one note per word (pitch from the word), shift moves it by octaves, square gives another timbre. */
    static byte[] wav(String text, int shift, boolean square) {
        List<String> ws = words(text);
        int n = noteCount(text);
        int perNote = (int) (RATE * NOTE_SECONDS);
        short[] pcm = new short[n * perNote];
        for (int i = 0; i < n; i++) {
            String w = ws.isEmpty() ? "la" : ws.get(i % ws.size());
            int step = SCALE[Math.floorMod(w.hashCode(), SCALE.length)];
            double freq = 220.0 * Math.pow(2, shift + step / 12.0);
            for (int k = 0; k < perNote; k++) {
                double t = (double) k / RATE;
                double env = Math.min(1.0, Math.min(k, perNote - k) / (RATE * 0.02));
                double s = Math.sin(2 * Math.PI * freq * t);
                if (square) s = Math.signum(s) * 0.6;
                pcm[i * perNote + k] = (short) (s * env * 9000);
            }
        }
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
        for (short s : pcm) b.putShort(s);
        return b.array();
    }

    /** A solid-colour RGB PNG whose colour comes from seed. */
    static byte[] png(String seed, int width, int height) {
        int h = seed == null ? 0 : seed.hashCode();
        byte r = (byte) (64 + ((h >>> 16) & 0x7f)), g = (byte) (64 + ((h >>> 8) & 0x7f)), bl = (byte) (64 + (h & 0x7f));
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, p = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = r;
                raw[p++] = g;
                raw[p++] = bl;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** A one-page PDF showing lines of text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 18 Tf 60 760 Td 26 TL\n");
        for (String l : lines) {
            content.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String cap(String w) {
        return w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1);
    }

    private static final java.util.Set<String> SMALL = java.util.Set.of("the", "and", "with", "for", "over", "from",
            "into", "onto", "under", "about", "through", "your", "our", "its", "are", "was", "but", "not", "this", "that");

    /** The prompt's words less the short and linking ones. */
    static List<String> content(String prompt) {
        List<String> ws = words(prompt);
        ws.removeIf(w -> w.length() < 3 || SMALL.contains(w));
        return ws;
    }

    /** A title of two neighbouring words of the prompt, e.g. "a happy rock song" gives "Happy Rock" or "Rock Song". */
    static String title(String prompt, Random rnd) {
        List<String> ws = content(prompt);
        if (ws.isEmpty()) return "Untitled";
        if (ws.size() == 1) return cap(ws.get(0));
        int i = rnd.nextInt(ws.size() - 1);
        return cap(ws.get(i)) + " " + cap(ws.get(i + 1));
    }

    private static final String[] FRAMES = {
            "%s in the night, %s in my mind", "we sing of %s, we dream of %s", "%s on the road, %s in the air",
            "hold on to %s, let go of %s", "%s and %s, all we need", "every %s turns to %s"};

    private static List<String> lines(List<String> ws, int count, Random rnd) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String f = FRAMES[rnd.nextInt(FRAMES.length)];
            out.add(cap(String.format(Locale.ROOT, f, ws.get(rnd.nextInt(ws.size())), ws.get(rnd.nextInt(ws.size())))));
        }
        return out;
    }

    /** Lyrics with [Verse]/[Chorus] sections, every line made of the prompt's words. */
    static String lyrics(String prompt, Random rnd) {
        List<String> ws = content(prompt);
        if (ws.isEmpty()) ws.add("music");
        List<String> chorus = lines(ws, 2, rnd);
        return "[Verse]\n" + String.join("\n", lines(ws, 4, rnd)) + "\n\n[Chorus]\n" + String.join("\n", chorus)
                + "\n\n[Verse]\n" + String.join("\n", lines(ws, 4, rnd)) + "\n\n[Chorus]\n" + String.join("\n", chorus);
    }

    /** Shorter plain lyrics (the U 32 engine takes up to 350 characters). */
    static String shortLyrics(String prompt, Random rnd) {
        List<String> ws = content(prompt);
        if (ws.isEmpty()) ws.add("music");
        String text = String.join("\n", lines(ws, 6, rnd));
        if (text.length() <= 340) return text;
        int cut = text.lastIndexOf('\n', 340);
        return text.substring(0, cut > 0 ? cut : 340);
    }
}
