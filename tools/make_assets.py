#!/usr/bin/env python3
# Writes every asset the game loads into src/main/assets/: the PNGs, the Sound/*.mp3 files, uiform_1.bin,
# uires_1.bin, animation.bin, map.bin and res.bin (big-endian, in the formats their Java readers fix).
# All art is a blank placeholder (one flat colour per image); the sounds are a few bytes nothing decodes.
import math
import os
import random
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(w, h, rgb):
    """A truecolor PNG of one flat colour."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\0' + bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255)) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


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
# item -> (kind, x, y, w, h); kind 'P' panel image, 'B' button image, None = a rect nothing draws
def row(kind, x, y, w, h, dx, dy, n):
    return [(kind, x + i * dx, y + i * dy, w, h) for i in range(n)]


UI = {
    0: {1: ('P', 0, 0, 480, 320), 2: ('P', 40, 30, 380, 250), 3: ('B', 430, 50, 40, 40),
        4: ('B', 430, 200, 40, 40), 5: ('P', 160, 4, 160, 24), 6: ('P', 50, 286, 120, 26),
        7: (None, 50, 40, 360, 220)},
    1: {},
    2: {1: ('P', 140, 30, 200, 270), 2: ('B', 180, 50, 120, 220),
        **dict(zip(range(3, 8), row(None, 180, 50, 120, 36, 0, 46, 5)))},
    3: {},
    4: {1: ('P', 0, 0, 480, 320), 2: ('P', 140, 10, 200, 44),
        4: ('B', 90, 250, 80, 50), 5: ('B', 200, 250, 80, 50), 6: ('B', 310, 250, 80, 50),
        **dict(zip(range(7, 12), row('P', 100, 66, 140, 26, 0, 34, 5))),
        **dict(zip(range(12, 17), row(None, 260, 66, 140, 26, 0, 34, 5)))},
    5: {1: ('P', 0, 0, 480, 320), 2: ('B', 130, 230, 90, 50), 3: ('B', 260, 230, 90, 50),
        4: ('P', 140, 100, 200, 60)},
    6: {1: ('P', 0, 0, 480, 320), 2: ('P', 10, 64, 460, 96), 3: ('P', 10, 176, 460, 4),
        4: ('P', 160, 4, 160, 26), 5: ('P', 30, 186, 360, 110), 7: ('P', 380, 4, 90, 26),
        23: ('P', 330, 4, 40, 26), 8: (None, 10, 6, 140, 24), 24: ('P', 170, 100, 140, 40),
        25: (None, 40, 190, 340, 90),
        **dict(zip((19, 20, 21, 22, 6), row('B', 20, 72, 80, 80, 90, 0, 5))),
        **dict(zip(range(9, 14), row('P', 44, 36, 32, 32, 90, 0, 5))),
        **dict(zip(range(14, 19), row(None, 20, 156, 80, 16, 90, 0, 5)))},
    7: dict(zip(range(7, 10), row(None, 100, 80, 280, 40, 0, 60, 3))),
    8: {}, 9: {}, 10: {},
    11: {1: (None, -200, 10, 40, 40), 2: (None, -200, 60, 40, 40),
         3: ('B', 180, 80, 120, 36), 4: (None, -200, 120, 120, 36), 5: (None, -200, 170, 120, 36),
         **dict(zip(range(6, 10), row('B', 180, 126, 120, 36, 0, 46, 4)))},
    12: {1: ('P', 0, 0, 480, 320),
         **{2 + i: ('B', 60 + 64 * (i % 5), 50 + 58 * (i // 5), 48, 48) for i in range(20)},
         22: (None, 390, 20, 80, 24),
         **dict(zip(range(23, 28), row('P', 388, 56, 32, 32, 0, 42, 5))),
         **dict(zip(range(28, 33), row(None, 424, 64, 48, 16, 0, 42, 5))),
         33: ('B', 130, 282, 100, 34), 34: ('B', 250, 282, 100, 34),
         35: ('P', 10, 10, 100, 30), 36: ('P', 150, 6, 180, 30)},
    13: {1: ('P', 90, 70, 300, 180), 2: (None, 110, 90, 260, 60), 3: (None, 120, 190, 90, 40),
         4: (None, 270, 190, 90, 40)},
    14: {},
    # items 5..9 = item buttons 0..4 (right column items 0, 1, 4; left column items 3, 2), 10..14 their counts
    15: {1: ('B', 430, 270, 50, 50), 2: ('B', 0, 270, 50, 50),
         **dict(zip((5, 6, 9, 8, 7), row('B', 436, 60, 40, 40, 0, 50, 3) + row('B', 4, 60, 40, 40, 0, 50, 2))),
         **dict(zip((10, 11, 14, 13, 12), row(None, 436, 102, 40, 12, 0, 50, 3) + row(None, 4, 102, 40, 12, 0, 50, 2))),
         15: (None, 216, 30, 48, 40)},
    16: {1: ('P', 0, 0, 480, 320), 2: ('P', 40, 50, 400, 190), 3: (None, 60, 110, 360, 110),
         4: ('P', 180, 62, 120, 36), 5: ('B', 0, 276, 480, 28)},
}
# (16,5) is only drawn by drawPlayerWidget, at the loading progress point: a small marker, not a 480-wide bar
UI_SPRITE_SIZE = {(16, 5): (24, 24)}
UI_FRAMES = 20
PANEL_RGB, BUTTON_RGB = 0xD8C090, 0xE06030


def ui_assets():
    """Returns (uiform_1.bin, UI resource 0, UI image records)."""
    looks = sorted({(kind,) + UI_SPRITE_SIZE.get((g, i), (w, h))
                    for g, items in UI.items() for i, (kind, x, y, w, h) in items.items() if kind})
    sizes = sorted({(w, h) for kind, w, h in looks})
    res = new_res()
    for kind, w, h in looks:
        part = (0 if kind == 'P' else 1, sizes.index((w, h)), -(w // 2), -(h // 2))
        add_anim(res, [(add_list(res, [part], (0, 0, 0, 0)), 0, 0)] * UI_FRAMES)
    form = struct.pack('>hh', 0, len(UI))  # no texts, then the widget groups
    for g in range(len(UI)):
        items = UI[g]
        form += struct.pack('>h', max(items, default=-1) + 1)
        for i in range(max(items, default=-1) + 1):
            kind, x, y, w, h = items.get(i, (None, 0, 0, 0, 0))
            field = [0] * 18
            field[2] = 0 if kind else -1
            field[3] = looks.index((kind,) + UI_SPRITE_SIZE.get((g, i), (w, h))) if kind else 0
            field[4] = -1
            field[9:13] = [x, y, w, h]
            form += struct.pack('>18h', *field)
    images = [image_record(PANEL_RGB, sizes), image_record(BUTTON_RGB, sizes)]
    return form, pack_res(res), images


# ---------------------------------------------------------------- level sprites (animation.bin)
# image ids in animation.bin: 0 and 1 are the UI images again (the play HUD draws with the level bank)
HOOK_IMG, PIG_IMG, ROPE_IMG, EGG_IMG, LUCKY_IMG, BIRD_IMG, BOMB_IMG, STONE_IMG, FACE_IMG = range(2, 11)
SPRITE_IMAGES = [  # (colour, module sizes), in image-id order from 2
    (0x404040, [(16, 16)]), (0xF0A0B0, [(40, 36)]), (0x8B5A2B, [(4, 4)]),
    (0xFFD700, [(28, 28), (22, 22), (16, 16)]), (0x40C040, [(24, 24)]), (0x4060E0, [(30, 20)]),
    (0x802020, [(24, 24)]), (0x909090, [(36, 30)]), (0xFFC0C0, [(28, 28)])]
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
RESOURCES = [  # animation.bin resource id = position; 0 is the UI resource (filled in by main)
    None,
    hook_res(),
    sprite_res(PIG_IMG, [(0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE)], bottom=True),  # FollowSprite: idle, throw
    rope_res(),
    sprite_res(EGG_IMG, [  # ItemSprite: idle v0-v2, bombed, delivered, carried v0-v2, caught v0-v2
        (0, 1, 0, 0, NONE), (1, 1, 0, 0, NONE), (2, 1, 0, 0, NONE), (1, 3, 1, 0, NONE), (1, 3, 2, 0, NONE),
        (0, 1, 0, 0, NONE), (1, 1, 0, 0, NONE), (2, 1, 0, 0, NONE),
        (0, 2, 1, 0, NONE), (1, 2, 1, 0, NONE), (2, 2, 1, 0, NONE)]),
    sprite_res(LUCKY_IMG, [(0, 1, 0, 0, NONE), (0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE), (0, 3, 2, 0, NONE)]),
    sprite_res(BIRD_IMG, [  # PatrolEnemy: turn, carried, bombed, flight (linked, 2/1 px per tick), ...
        (0, 2, 1, 0, NONE), (0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE), (0, 4, 0, 1, (2, 1, 0, 0)),
        (0, 3, 2, 0, NONE), (0, 2, 1, 0, NONE), (0, 2, 1, 0, NONE)]),
    sprite_res(BOMB_IMG, [(0, 1, 0, 0, NONE), (0, 4, 1, 0, NONE)]),  # ShieldSprite: idle, explode
    sprite_res(STONE_IMG, [(0, 1, 0, 0, NONE), (0, 1, 0, 0, NONE), (0, 3, 1, 0, NONE), (0, 3, 2, 0, NONE)]),
    sprite_res(FACE_IMG, [(0, 11, 2, 0, NONE)]),  # TimerSprite2: frame = last catch
]

# ---------------------------------------------------------------- classes and levels (res.bin)
# class id -> (type for GameView.activateActor, animation.bin resource, layer, flags, category)
CLASSES = [
    (0, 1, 30, 0, 0),    # 0 hook / player (type 0: GameView keeps its BirdPlayer in slot 0)
    (1, 2, 40, 0, 0),    # 1 pig (FollowSprite)
    (8, 3, 20, 0, 0),    # 2 rope (LinkSprite)
    (6, 4, 10, 0, 1),    # 3 golden egg: 500 / 100 / 50
    (6, 4, 10, 0, 2),    # 4 nest: 600 / 500 / 200
    (6, 4, 10, 0, 3),    # 5 egg shell: 25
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
SOUNDS = ['menu', 'bg1', 'bg2', 'bg3', 'bomb', 'get', 'useTool', 'bigBird', 'midBird', 'smallBird', 'wuya']


def main():
    for name, (w, h, rgb) in IMAGES.items():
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
