#!/usr/bin/env python3
# Writes every asset the game loads into src/main/assets/: the PNGs, the Sound/*.mp3 files, uiform_1.bin,
# uires_1.bin, animation.bin, map.bin and res.bin (big-endian, in the formats their Java readers fix).
# All art is a placeholder: one flat colour or one plain shape per image, with a word on a button and digits in
# a digit strip, laid in the machine's sans-serif font by tools/Glyphs.java (so java must be on the path); the
# sounds are a few bytes nothing decodes.
import math
import os
import random
import struct
import subprocess
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(TOOLS, '..', 'src', 'main', 'assets')


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, rgb):
    """A truecolor PNG of one flat colour."""
    row = b'\0' + bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255)) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def png_rgba(w, h, pixels):
    """A PNG with alpha of the w*h RGBA bytes."""
    rows = b''.join(b'\0' + pixels[y * w * 4:(y + 1) * w * 4] for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


GLYPHS = []


def glyph(w, h, text):
    """The coverage rows (0..255) of text at the largest size that fits w x h, laid by tools/Glyphs.java."""
    if not GLYPHS:
        GLYPHS.append(subprocess.Popen(['java', '-Djava.awt.headless=true', os.path.join(TOOLS, 'Glyphs.java')],
                                       stdin=subprocess.PIPE, stdout=subprocess.PIPE, text=True))
    java = GLYPHS[0]
    java.stdin.write('%d %d %s\n' % (w, h, text))
    java.stdin.flush()
    gh = int(java.stdout.readline().split()[1])
    return [bytes.fromhex(java.stdout.readline().strip()) for _ in range(gh)]


def shade(rgb, k=0.6):
    return sum(int((rgb >> s & 255) * k) << s for s in (16, 8, 0))


def ink(rgb):
    """Dark text on a light fill, white on a dark one."""
    return 0x202020 if (rgb >> 16) * 0.3 + (rgb >> 8 & 255) * 0.59 + (rgb & 255) * 0.11 >= 140 else 0xFFFFFF


def put(canvas, cw, x, y, rgb, a):
    """Lays rgb at coverage a (0..255) over the RGBA pixel (x, y) of a canvas cw pixels wide."""
    p = (y * cw + x) * 4
    for k, s in enumerate((16, 8, 0)):
        canvas[p + k] = (canvas[p + k] * (255 - a) + (rgb >> s & 255) * a) // 255
    canvas[p + 3] = max(canvas[p + 3], a)


def box(canvas, cw, x0, y0, w, h, rgb):
    """One solid shape: a rounded box with a darker edge; one as big as the screen or thinner than 8 px is plain."""
    plain = (w, h) == (480, 320) or min(w, h) < 8
    for inset, colour in [(0, rgb)] if plain else [(0, shade(rgb)), (2, rgb)]:
        r = 0 if plain else min(w, h, 40) // 4 - inset
        bw, bh = w - 2 * inset, h - 2 * inset
        for row in range(bh):
            d = min(row, bh - 1 - row) + 0.5
            cut = r - int(math.sqrt(r * r - (r - d) ** 2)) if d < r else 0
            start = ((y0 + inset + row) * cw + x0 + inset + cut) * 4
            pixel = bytes((colour >> 16, colour >> 8 & 255, colour & 255, 255))
            canvas[start:start + (bw - 2 * cut) * 4] = pixel * (bw - 2 * cut)


def word(canvas, cw, x0, y0, w, h, text, rgb, outline=None):
    """text centred in the w x h box at (x0, y0), with a 1 px outline where one is given."""
    rows = glyph(w - 2, h, text)
    left, top = x0 + (w - len(rows[0])) // 2, y0 + (h - len(rows)) // 2
    if outline is not None:
        for j in range(-1, len(rows) + 1):
            for i in range(-1, len(rows[0]) + 1):
                a = max((rows[j + dj][i + di] for dj in (-1, 0, 1) for di in (-1, 0, 1)
                         if 0 <= j + dj < len(rows) and 0 <= i + di < len(rows[0])), default=0)
                if a and 0 <= left + i < cw and 0 <= top + j < len(canvas) // 4 // cw:
                    put(canvas, cw, left + i, top + j, outline, a)
    for j, row in enumerate(rows):
        for i, a in enumerate(row):
            if a:
                put(canvas, cw, left + i, top + j, rgb, a)


def size(look):
    """A look is a tuple of shapes (x, y, w, h, fill, word): a box where fill is given, and a word over it."""
    return max(x + w for x, y, w, h, fill, text in look), max(y + h for x, y, w, h, fill, text in look)


def paint(canvas, cw, x0, y0, look):
    for x, y, w, h, fill, text in look:
        if fill is not None:
            box(canvas, cw, x0 + x, y0 + y, w, h, fill)
            below = fill
        if text:
            word(canvas, cw, x0 + x, y0 + y + max(h - 20, 0) // 2, w, min(h, 20), text, ink(below))


def look_png(look):
    w, h = size(look)
    canvas = bytearray(w * h * 4)
    paint(canvas, w, 0, 0, look)
    return png_rgba(w, h, canvas)


def digits_png(w, h, rgb):
    """A strip of the ten digits, each in its tenth of the width, outlined so that it reads on any ground."""
    canvas = bytearray(w * h * 4)
    for d in range(10):
        word(canvas, w, d * (w // 10), 0, w // 10, h, str(d), rgb, 0x202020)
    return png_rgba(w, h, canvas)


# short-count-prefixed arrays, as Util.readShortArray / readIntArray and the byte-array readers expect
def byte_array(values):
    return struct.pack('>h', len(values)) + bytes(v & 255 for v in values)


def short_array(values):
    return struct.pack('>h%dh' % len(values), len(values), *values)


def int_array(values):
    return struct.pack('>h%dI' % len(values), len(values), *[v & 0xFFFFFFFF for v in values])


def image_record(rgb, sizes):
    """Animation.load: modules (x,y,w,h each, all cut at 0,0), int n, n PNG bytes."""
    modules = [v for w, h in sizes for v in (0, 0, w, h)]
    data = png(max(w for w, h in sizes), max(h for w, h in sizes), rgb)
    return short_array(modules) + struct.pack('>i', len(data)) + data


def bank(resources, images):
    """uires_1.bin / animation.bin: resources then images, each with an int length prefix."""
    out = struct.pack('>h', len(resources))
    for r in resources:
        out += struct.pack('>i', len(r)) + r
    out += struct.pack('>h', len(images))
    for i in images:
        out += struct.pack('>i', len(i)) + i
    return out


# ---------------------------------------------------------------- animation resources (UiResources.loadAll)
def new_res():
    return {'anims': [], 'infos': [], 'lists': [], 'rects': [], 'parts': [], 'refs': []}


def add_list(res, parts, box):
    """A part list: parts (image, module, x, y) and its collision box (left, top, right, bottom)."""
    assert len(parts) < 128  # partCounts is read as a signed byte
    start = len(res['parts'])
    for image, module, x, y in parts:
        ref = image << 16 | module
        if ref not in res['refs']:
            res['refs'].append(ref)
        res['parts'].append(res['refs'].index(ref) << 18 | (x & 511) << 9 | (y & 511))
    if box not in res['rects']:
        res['rects'].append(box)
    res['lists'].append((len(parts), start, res['rects'].index(box)))
    return len(res['lists']) - 1


def add_anim(res, frames, info=(0, 0, 0, 0)):
    """frames: (part list, duration, word1); info: vx, vy, ax, ay read by playAnim."""
    res['anims'].append(frames)
    res['infos'].append(info)


def pack_res(res):
    anims = res['anims']
    offsets, frame_data = [], []
    for frames in anims:
        offsets.append(len(frame_data))
        for part_list, duration, word1 in frames:
            frame_data += [part_list | duration << 10, word1]
    return (byte_array([len(a) for a in anims]) + short_array(offsets) + short_array(frame_data)
            + byte_array(list(range(len(anims)))) + byte_array([v for i in res['infos'] for v in i + (0,)])
            + byte_array([n for n, s, r in res['lists']]) + short_array([s for n, s, r in res['lists']])
            + byte_array([v for n, s, r in res['lists'] for v in (r, 0)])
            + short_array([v for box in res['rects'] for v in box]) + short_array([0, 0, 0, 0])
            + int_array(res['parts']) + int_array(res['refs']) + b'\0')


def minimal_res():
    res = new_res()
    add_anim(res, [(add_list(res, [], (0, 0, 0, 0)), 0, 0)])
    return pack_res(res)


# ---------------------------------------------------------------- UI form (uiform_1.bin) and its resource
# item -> (x, y, w, h, looks): looks[f] is what frame f shows (frames past the list show looks[0]); None = a rect
# nothing draws. Fills: a screen's ground, a card on it, dark boxes behind outlined text, titles, buttons.
BACK, CARD, DARK, SLATE, TITLE, GOLD = 0xD8C090, 0xFFF3D8, 0x5A3A1A, 0x34405A, 0x3070B0, 0xFFD700
BUTTON, PRESSED, SELECTED, LOCKED, WIN, FAIL = 0xE06030, 0x8C2A10, 0xFFE060, 0x8A8A8A, 0x30A040, 0xC02020
MENU = ['New game', 'Continue', 'Scores', 'Settings', 'Help', 'About', 'Exit']  # Screens.mainMenuItems, less the badge
PAUSE = ['Continue', 'Main menu', 'Help', 'Settings']  # Screens.updatePause; its fifth entry leads nowhere
ITEMS = ['Bomb', 'Clover', 'Recycle', 'Fuel', 'Refine']  # UiStrings.itemDescriptions
ITEM_RGB = [0x9090A0, 0x40B040, 0x3080D0, 0xA050C0, 0xE0B000]


def rect(x, y, w, h):
    return x, y, w, h, None


def rects(x, y, w, h, dx, dy, n):
    return [rect(x + i * dx, y + i * dy, w, h) for i in range(n)]


def widget(x, y, w, h, frames, band=0):
    """frames: (fill, word) per frame; band: the word keeps to that many pixels at the top."""
    if band:
        return x, y, w, h, [((0, 0, w, h, fill, None), (0, 0, w, band, None, text)) for fill, text in frames]
    return x, y, w, h, [((0, 0, w, h, fill, text),) for fill, text in frames]


def panel(x, y, w, h, fill=BACK):
    return widget(x, y, w, h, [(fill, None)])


def button(x, y, w, h, text):
    """Frame 0 up, frame 1 pressed."""
    return widget(x, y, w, h, [(BUTTON, text), (PRESSED, text)])


# the screen's ground with the right soft key (GameView.tapRightSoft) that leaves it
LEAVE = 0, 0, 480, 320, [((0, 0, 480, 320, BACK, None), (430, 270, 50, 50, BUTTON, 'Back'))]
# the pause menu's entries: frame 0 none pressed, frame n entry n-1
PAUSE_MENU = 180, 50, 120, 220, [tuple((0, 46 * i, 120, 36, PRESSED if i + 1 == f else BUTTON, text)
                                       for i, text in enumerate(PAUSE)) for f in range(5)]
UI = {
    0: {1: LEAVE, 2: panel(40, 30, 380, 250, CARD), 3: widget(430, 50, 40, 40, [(BUTTON, 'Up')]),
        4: widget(430, 200, 40, 40, [(BUTTON, 'Down')]), 5: panel(160, 4, 160, 24, TITLE),
        6: panel(50, 286, 120, 26, CARD), 7: rect(50, 40, 360, 220)},
    1: {},
    2: {1: panel(140, 30, 200, 270), 2: PAUSE_MENU, **dict(zip(range(3, 8), rects(180, 50, 120, 36, 0, 46, 5)))},
    3: {},
    4: {1: panel(0, 0, 480, 320), 2: panel(140, 10, 200, 44, WIN),
        4: button(90, 250, 80, 50, 'Retry'), 5: button(200, 250, 80, 50, 'Menu'), 6: button(310, 250, 80, 50, 'Next'),
        **{7 + i: panel(100, 66 + 34 * i, 140, 26, CARD) for i in range(5)},
        **dict(zip(range(12, 17), rects(260, 66, 140, 26, 0, 34, 5)))},
    5: {1: panel(0, 0, 480, 320), 2: button(130, 230, 90, 50, 'Retry'), 3: button(260, 230, 90, 50, 'Menu'),
        4: panel(140, 100, 200, 60, FAIL)},
    6: {1: LEAVE, 2: panel(10, 64, 460, 96, CARD), 3: panel(10, 176, 460, 4, DARK),
        4: panel(160, 4, 160, 26, TITLE), 5: panel(30, 186, 360, 110, SLATE), 7: panel(380, 4, 90, 26, CARD),
        23: panel(330, 4, 40, 26, GOLD), 8: rect(10, 6, 140, 24), 24: panel(170, 100, 140, 40, WIN),
        25: rect(40, 190, 340, 90),  # the buy effect (24) covers the middle of the items: their words keep above it
        **{item: widget(20 + 90 * i, 72, 80, 80, [(ITEM_RGB[i], ITEMS[i]), (SELECTED, ITEMS[i])], band=24)
           for i, item in enumerate((19, 20, 21, 22, 6))},
        **{9 + i: panel(44 + 90 * i, 36, 32, 32, ITEM_RGB[i]) for i in range(5)},
        **dict(zip(range(14, 19), rects(20, 156, 80, 16, 90, 0, 5)))},
    7: dict(zip(range(7, 10), rects(100, 80, 280, 40, 0, 60, 3))),
    8: {}, 9: {}, 10: {},
    11: {1: rect(-200, 10, 40, 40), 2: rect(-200, 60, 40, 40), 4: rect(-200, 120, 120, 36), 5: rect(-200, 170, 120, 36),
         # frame n shows entry n, frame n + 7 entry n pressed
         **{3 + n: widget(180, y, 120, 36, [(BUTTON, t) for t in MENU] + [(PRESSED, t) for t in MENU])
            for n, y in ((0, 80), (3, 126), (4, 172), (5, 218), (6, 264))}},
    # level buttons: frame 0 locked, 1 open, 2 selected
    12: {1: panel(0, 0, 480, 320),
         **{2 + i: widget(60 + 64 * (i % 5), 50 + 58 * (i // 5), 48, 48,
                          [(LOCKED, str(i + 1)), (BUTTON, str(i + 1)), (SELECTED, str(i + 1))]) for i in range(20)},
         22: rect(390, 20, 80, 24),
         **{23 + i: panel(388, 56 + 42 * i, 32, 32, ITEM_RGB[i]) for i in range(5)},
         **dict(zip(range(28, 33), rects(424, 64, 48, 16, 0, 42, 5))),
         33: widget(130, 282, 100, 34, [(BUTTON, 'Shop')]), 34: widget(250, 282, 100, 34, [(BUTTON, 'Menu')]),
         35: panel(10, 10, 100, 30, CARD), 36: panel(150, 6, 180, 30, TITLE)},
    13: {1: panel(90, 70, 300, 180, DARK), 2: rect(110, 90, 260, 60), 3: rect(120, 190, 90, 40),
         4: rect(270, 190, 90, 40)},
    14: {},
    # items 5..9 = item buttons 0..4 (right column items 0, 1, 4; left column items 3, 2), 10..14 their counts;
    # item button n shows frame n + 1, n + 6 pressed; its word keeps above the close mark drawn on its middle
    15: {1: widget(430, 270, 50, 50, [(BUTTON, 'Pause'), (PRESSED, 'Resume')]),
         2: widget(0, 270, 50, 50, [(BUTTON, 'Menu')]),
         **{5 + n: widget(x, y, 40, 40, [(ITEM_RGB[n], ITEMS[n])] * 6 + [(shade(ITEM_RGB[n]), ITEMS[n])] * 5, band=8)
            for n, x, y in ((0, 436, 60), (1, 436, 110), (4, 436, 160), (3, 4, 60), (2, 4, 110))},
         **dict(zip((10, 11, 14, 13, 12), rects(436, 102, 40, 12, 0, 50, 3) + rects(4, 102, 40, 12, 0, 50, 2))),
         15: rect(216, 30, 48, 40)},
    # (16, 5) is only drawn by drawPlayerWidget, at the loading progress point: a small marker, not a 480-wide bar
    16: {1: panel(0, 0, 480, 320), 2: panel(40, 50, 400, 190, DARK), 3: rect(60, 110, 360, 110),
         4: panel(180, 62, 120, 36, CARD), 5: (0, 276, 480, 28, [((0, 0, 24, 24, 0xF0A0B0, None),)])},
}
UI_FRAMES = 20


def atlas(looks):
    """An image record of the looks, packed in rows by height; module n is looks[n]."""
    modules, x, y, row = [None] * len(looks), 0, 0, 0
    for n in sorted(range(len(looks)), key=lambda n: -size(looks[n])[1]):
        w, h = size(looks[n])
        if x + w > 1024:
            x, y, row = 0, y + row, 0
        modules[n] = (x, y, w, h)
        x, row = x + w, max(row, h)
    cw, ch = max(m[0] + m[2] for m in modules), max(m[1] + m[3] for m in modules)
    canvas = bytearray(cw * ch * 4)
    for (x, y, w, h), look in zip(modules, looks):
        paint(canvas, cw, x, y, look)
    data = png_rgba(cw, ch, canvas)
    return short_array([v for m in modules for v in m]) + struct.pack('>i', len(data)) + data


def ui_assets():
    """Returns (uiform_1.bin, UI resource 0, UI image records). Each drawn item has its own animation of its
    looks; image 0 holds the looks as wide as the screen, image 1 the rest."""
    res = new_res()
    looks, lists = ([], []), {}
    form = struct.pack('>hh', 0, len(UI))  # no texts, then the widget groups
    for g in range(len(UI)):
        items = UI[g]
        form += struct.pack('>h', max(items, default=-1) + 1)
        for i in range(max(items, default=-1) + 1):
            x, y, w, h, item_looks = items.get(i, rect(0, 0, 0, 0))
            field = [0] * 18
            field[2] = 0 if item_looks else -1
            field[4] = -1
            field[9:13] = [x, y, w, h]
            if item_looks:
                field[3] = len(res['anims'])
                frames = item_looks + item_looks[:1] * (UI_FRAMES - len(item_looks))
                for look in frames:
                    if look not in lists:
                        lw, lh = size(look)
                        image = int(lw < 480)
                        looks[image].append(look)
                        lists[look] = add_list(res, [(image, len(looks[image]) - 1, -(lw // 2), -(lh // 2))],
                                               (0, 0, 0, 0))
                add_anim(res, [(lists[look], 0, 0) for look in frames])
            form += struct.pack('>18h', *field)
    return form, pack_res(res), [atlas(looks[0]), atlas(looks[1])]


# ---------------------------------------------------------------- level sprites (animation.bin)
# image ids in animation.bin: 0 and 1 are the UI images again (the play HUD draws with the level bank)
HOOK_IMG, PIG_IMG, ROPE_IMG, EGG_IMG, LUCKY_IMG, BIRD_IMG, BOMB_IMG, STONE_IMG, FACE_IMG, NEST_IMG, SHELL_IMG = \
    range(2, 13)
SPRITE_IMAGES = [  # (colour, module sizes), in image-id order from 2
    (0x404040, [(16, 16)]), (0xF0A0B0, [(40, 36)]), (0x8B5A2B, [(4, 4)]),
    (0xFFD700, [(28, 28), (22, 22), (16, 16)]), (0x40C040, [(24, 24)]), (0x4060E0, [(30, 20)]),
    (0x802020, [(24, 24)]), (0x909090, [(36, 30)]), (0xFFC0C0, [(28, 28)]),
    (0xA0522D, [(28, 28), (22, 22), (16, 16)]), (0xF0F0E0, [(28, 28), (22, 22), (16, 16)])]
PIVOT = (240, 70)  # centre-x / bottom-y of UI (15,15): where the hook hangs


def sprite_res(image, anims, bottom=False):
    """One part list per module of the image, centred (or standing on the position if bottom);
    anims: (module, frames, duration, word1, info)."""
    res = new_res()
    lists = []
    for m, (w, h) in enumerate(SPRITE_IMAGES[image - 2][1]):
        top = -h if bottom else -(h // 2)
        lists.append(add_list(res, [(image, m, -(w // 2), top)], (-(w // 2), top, w // 2, top + h)))
    for m, frames, duration, word1, info in anims:
        add_anim(res, [(lists[m], duration, word1)] * frames, info)
    return pack_res(res)


def slot_dir(slot):
    """Unit vector of hook angle slot 0..20 (0 left, 10 down, 20 right), as BirdPlayer.applyAngle."""
    a = math.radians(9 * slot)
    return -math.cos(a), math.sin(a)


def hook_res():
    res = new_res()
    box = (-8, -8, 8, 8)
    swing = []  # while swinging the hook sits on the pivot: draw it 15 px out along the angle
    for s in range(21):
        dx, dy = slot_dir(s)
        swing.append(add_list(res, [(HOOK_IMG, 0, round(15 * dx) - 8, round(15 * dy) - 8)], box))
    tip = add_list(res, [(HOOK_IMG, 0, -8, -8)], box)  # in flight the position is the tip
    add_anim(res, [(swing[s], 2, 0) for s in range(21)])       # 0 swing: frame = angle slot
    add_anim(res, [(tip, 0, 0)] * 21)                          # 1 thrown (drawn with frame = slot)
    add_anim(res, [(tip, 0, 0)] * 21)                          # 2 pulling a catch back
    add_anim(res, [(swing[20 - s], 2, 0) for s in range(21)])  # 3 swing back
    add_anim(res, [(tip, 0, 0)] * 21)                          # 4 coming back
    return pack_res(res)


def rope_res():
    res = new_res()
    add_anim(res, [(add_list(res, [], (0, 0, 0, 0)), 0, 0)])  # 0 at rest: nothing
    frames = []
    for s in range(21):  # 1: a dotted line from the pivot to the screen edge along slot s (LinkSprite clips it)
        dx, dy = slot_dir(s)
        dots = [(ROPE_IMG, 0, round(r * dx) - 2, round(r * dy) - 2) for r in range(4, 400, 4)
                if 0 <= PIVOT[0] + r * dx <= 480 and PIVOT[1] + r * dy <= 320]
        frames.append((add_list(res, dots, (0, 0, 0, 0)), 0, 0))
    add_anim(res, frames)
    return pack_res(res)


NONE = (0, 0, 0, 0)
ITEM_ANIMS = [  # ItemSprite: idle v0-v2, bombed, delivered, carried v0-v2, caught v0-v2
    (0, 1, 0, 0, NONE), (1, 1, 0, 0, NONE), (2, 1, 0, 0, NONE), (1, 3, 1, 0, NONE), (1, 3, 2, 0, NONE),
    (0, 1, 0, 0, NONE), (1, 1, 0, 0, NONE), (2, 1, 0, 0, NONE),
    (0, 2, 1, 0, NONE), (1, 2, 1, 0, NONE), (2, 2, 1, 0, NONE)]
RESOURCES = [  # animation.bin resource id = position; 0 is the UI resource (filled in by main)
    None,
    hook_res(),
    sprite_res(PIG_IMG, [(0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE)], bottom=True),  # FollowSprite: idle, throw
    rope_res(),
    sprite_res(EGG_IMG, ITEM_ANIMS),
    sprite_res(LUCKY_IMG, [(0, 1, 0, 0, NONE), (0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE), (0, 3, 2, 0, NONE)]),
    sprite_res(BIRD_IMG, [  # PatrolEnemy: turn, carried, bombed, flight (linked, 2/1 px per tick), ...
        (0, 2, 1, 0, NONE), (0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE), (0, 4, 0, 1, (2, 1, 0, 0)),
        (0, 3, 2, 0, NONE), (0, 2, 1, 0, NONE), (0, 2, 1, 0, NONE)]),
    sprite_res(BOMB_IMG, [(0, 1, 0, 0, NONE), (0, 4, 1, 0, NONE)]),  # ShieldSprite: idle, explode
    sprite_res(STONE_IMG, [(0, 1, 0, 0, NONE), (0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE), (0, 3, 2, 0, NONE)]),
    sprite_res(FACE_IMG, [(0, 11, 2, 0, NONE)]),  # TimerSprite2: frame = last catch
    sprite_res(NEST_IMG, ITEM_ANIMS),
    sprite_res(SHELL_IMG, ITEM_ANIMS),
]

# ---------------------------------------------------------------- classes and levels (res.bin)
# class id -> (type for GameView.activateActor, animation.bin resource, layer, flags, category)
CLASSES = [
    (0, 1, 30, 0, 0),    # 0 hook / player (type 0: GameView keeps its BirdPlayer in slot 0)
    (1, 2, 40, 0, 0),    # 1 pig (FollowSprite)
    (8, 3, 20, 0, 0),    # 2 rope (LinkSprite)
    (6, 4, 10, 0, 1),    # 3 golden egg: 500 / 100 / 50
    (6, 10, 10, 0, 2),   # 4 nest: 600 / 500 / 200
    (6, 11, 10, 0, 3),   # 5 egg shell: 25
    (5, 5, 10, 0, 0),    # 6 lucky egg (StepSprite)
    (7, 6, 15, 0, 0),    # 7 bird (PatrolEnemy)
    (4, 7, 10, 0, 0),    # 8 bomb egg (ShieldSprite)
    (9, 8, 10, 0, 0),    # 9 stone (TimerSprite)
    (16, 9, 40, 0, 15),  # 10 pig face (TimerSprite2)
]
PLAYER, PIG, ROPE, GOLD, NEST, SHELL, LUCKY, BIRD, BOMB, STONE, FACE = range(11)
REWARD = {GOLD: (500, 100, 50), NEST: (600, 500, 200), SHELL: (25, 25, 25)}  # ItemSprite.REWARD_CONFIG
EGG_HALF = (14, 11, 8)  # egg box half-size per size variant (modules 28, 22, 16)
SIZE = {PLAYER: 8, PIG: 20, ROPE: 4, LUCKY: 12, BIRD: 15, BOMB: 12, STONE: 18, FACE: 14}
GOALS = [1500, 1600, 2500, 2100, 1300, 3000, 3200, 1750, 2500, 3000, 3300, 4000, 3000, 6000, 7000,
         3000, 4500, 5000, 5800, 3000]  # GameView.levelGoals
ALWAYS, VISIBLE, TARGET = 0x4, 0x8, 0x40
LUCKY_ROLLS = [10, 20, 30, 40, 50, 60, 70, 80, 90, 95, 98, 100]  # StepSprite thresholds, records 15..26


def actor(cls, x, y, flags, variant=0, box=None, params=()):
    half = EGG_HALF[variant] if cls in REWARD else SIZE[cls]
    rec = [cls, 0, flags, 0, 0, -1, 0, variant, x, y] + list(box or (x - half, y - half, x + half, y + half))
    return rec + [0] + list(params) + [0] * (12 - len(params))


def spots(level):
    """Points on the hook's rays below the pivot, at least 40 px apart, in a per-level order."""
    points = []
    for r in range(70, 300, 10):
        for s in range(1, 20):
            dx, dy = slot_dir(s)
            points.append((round(PIVOT[0] + r * dx), round(PIVOT[1] + r * dy)))
    random.Random(level).shuffle(points)
    chosen = []
    for x, y in points:
        if 60 <= x <= 420 and 110 <= y <= 296 and all(math.hypot(x - a, y - b) >= 40 for a, b in chosen):
            chosen.append((x, y))
    return chosen


def level_actors(level):
    goal = GOALS[level]
    eggs = [(SHELL, 0), (GOLD, 2), (GOLD, 1), (NEST, 2)]
    big = [(NEST, 0), (GOLD, 0), (NEST, 1)]
    while sum(REWARD[c][v] for c, v in eggs) < 1.3 * goal:
        eggs.append(big[(len(eggs) - 4) % 3])
    free = spots(level)
    sx, sy = free.pop()
    pig_box = (PIVOT[0] - 20, PIVOT[1] - 36, PIVOT[0] + 20, PIVOT[1])  # it stands on the pivot
    acts = [actor(PLAYER, *PIVOT, ALWAYS | VISIBLE | TARGET), actor(PIG, *PIVOT, ALWAYS | VISIBLE, box=pig_box),
            actor(ROPE, *PIVOT, ALWAYS | VISIBLE), actor(STONE, sx, sy, ALWAYS | VISIBLE),
            actor(FACE, 296, 50, ALWAYS | VISIBLE)]
    for c, v in eggs:
        acts.append(actor(c, *free.pop(), ALWAYS | VISIBLE | TARGET, v))
    if level % 2 == 1:
        acts.append(actor(LUCKY, *free.pop(), ALWAYS | VISIBLE | TARGET, params=LUCKY_ROLLS))
    for _ in range((level >= 3) + (level >= 10)):
        bx, by = free.pop()
        acts.append(actor(BIRD, bx, by, ALWAYS | VISIBLE | TARGET, box=(60, by - 20, 420, by + 20)))
    if level % 4 == 2:
        acts.append(bomb_egg(free, acts, goal))
    assert len(acts) <= 40
    return acts


def bomb_egg(free, acts, goal):
    """A bomb egg where its blast (ShieldSprite.isSolid: its box + 35) spares the pig, face and stone
    and leaves enough eggs to reach the goal."""
    for x, y in free:
        blast = (x - 47, y - 47, x + 47, y + 47)
        hit = [a for a in acts if a[0] not in (PLAYER, ROPE) and a[10] <= blast[2] and a[12] >= blast[0]
               and a[11] <= blast[3] and a[13] >= blast[1]]
        left = sum(REWARD[a[0]][a[7]] for a in acts if a[0] in REWARD and a not in hit)
        if not any(a[0] in (PIG, FACE, STONE) for a in hit) and left >= goal:
            return actor(BOMB, x, y, ALWAYS | VISIBLE)
    raise ValueError('no place for a bomb egg')


def res_bin():
    out = struct.pack('>b', len(CLASSES))
    for type_, sprite, layer, flags, category in CLASSES:
        out += struct.pack('>bhbbb', type_, sprite, layer, flags, category)
    out += struct.pack('>hhh', len(RESOURCES), 100, 0)  # animCount, imageCount, animationCount (map images)
    levels = [level_actors(level) for level in range(20)]
    for acts in levels:
        ids = sorted({0} | {CLASSES[a[0]][1] for a in acts})  # 0: the UI resource, for the HUD
        out += struct.pack('>b%dh' % len(ids), len(ids), *ids)
    out += struct.pack('>bhh', 1, 0, 0)  # one text style {colour 0, font 0}
    out += struct.pack('>h', -1)  # portraitAnim
    for level, acts in enumerate(levels):
        scene = 4 if level < 7 else 8 if level < 14 else 2  # scene flag: bg1 / bg2 / bg3
        out += struct.pack('>ih', scene, len(acts))
        for a in acts:
            out += struct.pack('>h27h', 27, *a)
    return out


# ---------------------------------------------------------------- map.bin (TileMap.load)
def map_bin():
    w, h = 30, 20
    one_map = struct.pack('>BBbbbb', w, h, 16, 16, 0, 0) + b'\xff' * (2 * w * h) + b'\0' * (w * h)
    out = struct.pack('>bi', 0, 0)  # unused table
    out += struct.pack('>b21i', 20, *[k * len(one_map) for k in range(21)]) + one_map * 20
    tileset = b'\0\0\0'  # no images, no sequences, no positions
    out += (struct.pack('>Bii', 1, 0, len(tileset)) + tileset) * 2  # tileset A, tileset B
    return out + struct.pack('>i', 0)  # image offsets (animationCount = 0)


IMAGES = {  # Util.loadImage names -> (w, h, colour); digit strips are 10 digits wide
    'close': (24, 24, 0x800000), 'moregame': (90, 43, 0xFF4080), 'aiyouxi': (240, 120, 0xFF8000),
    'menu': (480, 320, 0x203060), 'load': (480, 16, 0x30C030), 'map': (480, 320, 0x608040),
    'bg1': (480, 320, 0x80C0F0), 'bg2': (480, 320, 0xA0D080), 'bg3': (480, 320, 0xF0C080),
    'kuang': (260, 180, 0xF0E0C0), 'fenshutiao': (140, 12, 0xFFD000), 'fenshukuang': (144, 16, 0x604020),
    'dollar': (32, 32, 0xFFD700), 'timekuang': (84, 16, 0x604020), 'timetiao': (78, 12, 0x40A0FF),
    'time': (34, 34, 0x4080FF), 'shuzi': (80, 10, 0xFFFFFF), 'awardnum': (110, 12, 0xFFFF80),
    'shuzishangchen': (140, 15, 0xFFFFFF), 'shuzijiage': (110, 9, 0xFFFF00), 'shuziCount': (160, 12, 0xFFFFFF),
}
LABELS = {'moregame': 'More games', 'time': 'Time'}  # buttons that show by their image alone
DIGITS = ['shuzi', 'awardnum', 'shuzishangchen', 'shuzijiage', 'shuziCount']
SOUNDS = ['menu', 'bg1', 'bg2', 'bg3', 'bomb', 'get', 'useTool', 'bigBird', 'midBird', 'smallBird', 'wuya']


def main():
    for name, (w, h, rgb) in IMAGES.items():
        if name in LABELS:
            write(name + '.png', look_png(((0, 0, w, h, rgb, LABELS[name]),)))
        elif name in DIGITS:
            write(name + '.png', digits_png(w, h, rgb))
        else:
            write(name + '.png', png(w, h, rgb))
    for name in SOUNDS:
        write('Sound/%s.mp3' % name, b'ID3\x03\0\0\0\0\0\0')  # an empty ID3 tag: placeholder only
    form, ui_res, ui_images = ui_assets()
    write('uiform_1.bin', form)
    write('uires_1.bin', bank([ui_res] + [minimal_res() for _ in range(10)], ui_images))
    RESOURCES[0] = ui_res
    write('animation.bin', bank(RESOURCES, ui_images + [image_record(c, s) for c, s in SPRITE_IMAGES]))
    write('map.bin', map_bin())
    write('res.bin', res_bin())


if __name__ == '__main__':
    main()
