#!/usr/bin/env python3
"""Writes the levels src/main/resources/0.b .. 3.b in the format GameScreen.loadLevel reads.
A level is its waypoints (map cells; consecutive ones share a row or a column, the road runs
between them) and its waves, each a list of rows (enemy type 1-8, count, spacing, and the
delay before the next row; a wave's last row has none). GameScreen shows /3.d and /4.d
("a large wave", "flying enemies") with the waves that end on rows 24 and 27 of level 2,
19 and 22 of level 3, and 18 and 20 of level 4."""
import os, struct

W, H = 14, 18

LEVELS = [
    # level 1: short and gentle
    ([(5, 0), (5, 8), (10, 8), (10, 17)],
     [[(1, 3, 2)], [(2, 3, 2)], [(1, 2, 2, 3), (5, 2, 2)]]),
    # level 2
    ([(2, 0), (2, 2), (2, 5), (2, 8), (2, 11), (5, 11), (9, 11), (9, 7), (9, 4), (12, 4), (12, 7), (12, 10),
      (12, 13), (12, 17)],
     [[(1, 8, 2, 3), (2, 3, 2)],
      [(1, 10, 1, 3), (2, 4, 2)],
      [(2, 8, 2)],
      [(1, 12, 1, 2), (2, 6, 2)],
      [(2, 10, 2, 3), (3, 2, 3)],
      [(2, 12, 1, 3), (3, 3, 2)],
      [(3, 6, 2, 2), (2, 8, 1)],
      [(1, 20, 1, 2), (3, 5, 2)],
      [(3, 8, 2, 2), (2, 10, 1)],
      [(2, 15, 1, 2), (3, 6, 2, 2), (4, 1, 2)],
      [(3, 10, 2, 2), (4, 2, 3)],
      [(2, 20, 1, 2), (3, 10, 1, 2), (4, 3, 2)],
      [(3, 8, 2, 2), (5, 3, 3, 2), (4, 2, 2)],
      [(4, 4, 2, 2), (5, 4, 2, 2), (3, 12, 1)],
      [(4, 6, 2, 2), (5, 5, 2, 2), (6, 1, 3)]]),
    # level 3: first waves that the starting generator and gun towers hold; every other wave is one
    # spaced-out group that dies near the entry, so its shop sells much; heavier waves and flyers later
    ([(0, 3), (1, 3), (3, 3), (5, 3), (7, 3), (7, 5), (7, 7), (7, 9), (7, 11), (7, 13), (5, 13), (3, 13),
      (3, 15), (3, 17)],
     [[(1, 4, 3, 2), (1, 10, 2)],
      [(1, 10, 2, 2), (2, 3, 3)],
      [(2, 6, 3)],
      [(2, 6, 3, 2), (1, 12, 1)],
      [(2, 8, 3)],
      [(1, 14, 1, 2), (2, 6, 2)],
      [(2, 8, 3)],
      [(2, 8, 2, 2), (3, 2, 2)],
      [(3, 5, 3)],
      [(3, 6, 2, 2), (2, 8, 1)],
      [(2, 10, 3)],
      [(2, 12, 1, 2), (3, 4, 2, 2), (4, 2, 3)],
      [(2, 8, 1, 2), (5, 2, 3, 2), (3, 3, 1)],
      [(3, 8, 3)],
      [(3, 6, 2, 2), (4, 2, 3)],
      [(3, 10, 3)],
      [(4, 3, 3, 2), (5, 2, 3)],
      [(3, 12, 3)],
      [(6, 2, 3, 2), (5, 2, 3, 2), (3, 5, 2)],
      [(3, 14, 2)],
      [(4, 4, 2, 2), (7, 1, 3, 2), (5, 2, 3)],
      [(6, 3, 3, 2), (5, 2, 3)],
      [(8, 2, 3, 2), (7, 1, 3, 2), (6, 3, 3)]]),
    # level 4: the same, longer, so that tech can reach 75 before the last heavy waves
    ([(10, 0), (10, 2), (10, 5), (7, 5), (4, 5), (2, 5), (2, 7), (2, 9), (2, 12), (4, 12), (6, 12), (8, 12),
      (8, 14), (8, 17)],
     [[(1, 4, 3, 2), (1, 8, 2)],
      [(1, 10, 2, 2), (2, 2, 3)],
      [(2, 5, 3)],
      [(2, 6, 3, 2), (1, 12, 1)],
      [(2, 8, 3)],
      [(1, 16, 1, 2), (2, 8, 2)],
      [(2, 10, 3)],
      [(2, 10, 2, 2), (3, 3, 2)],
      [(3, 6, 3)],
      [(3, 7, 2, 2), (2, 10, 1)],
      [(2, 12, 3)],
      [(2, 18, 1, 2), (3, 6, 2)],
      [(5, 3, 4, 2), (3, 6, 1)],
      [(3, 10, 3)],
      [(3, 8, 2, 2), (4, 3, 3)],
      [(3, 12, 3)],
      [(5, 3, 3, 2), (4, 3, 3)],
      [(3, 14, 3)],
      [(6, 2, 3, 2), (4, 3, 3)],
      [(3, 16, 3)],
      [(6, 2, 3, 2), (5, 3, 3)],
      [(3, 18, 2)],
      [(7, 2, 3, 2), (6, 2, 3)],
      [(3, 20, 2)],
      [(8, 2, 3, 2), (6, 3, 3)],
      [(7, 2, 3, 2), (8, 2, 3)],
      [(8, 3, 3, 2), (7, 2, 3, 2), (6, 3, 3)]]),
]


def level(points, waves):
    road = set()
    for (c0, r0), (c1, r1) in zip(points, points[1:]):
        assert c0 == c1 or r0 == r1
        for c in range(min(c0, c1), max(c0, c1) + 1):
            for r in range(min(r0, r1), max(r0, r1) + 1):
                road.add((c, r))
    out = struct.pack(">HHHHH", 3, W, H, 0, 0)
    out += b"".join(struct.pack(">H", 2 if (c, r) in road else 1) for c in range(W) for r in range(H))
    out += struct.pack(">H", 1) + bytes(1 if (c, r) in road else 0 for r in range(H) for c in range(W))
    out += struct.pack(">Hh", 2, len(points))
    out += b"".join(struct.pack(">Hii", i, c * 20 + 10, r * 20 + 10) for i, (c, r) in enumerate(points))
    assert all(len(wave[-1]) == 3 and all(row[3] > 0 for row in wave[:-1]) for wave in waves)
    rows = [(row[0], row[1], row[2], row[3] if len(row) > 3 else 0) for wave in waves for row in wave]
    assert len(rows) <= 60 and len(points) <= 14
    out += struct.pack(">h", len(rows))
    out += b"".join(struct.pack(">6H", t, i, n, s, p, 0) for i, (t, n, s, p) in enumerate(rows))
    return out


here = os.path.join(os.path.dirname(os.path.abspath(__file__)), "resources")
for index, (points, waves) in enumerate(LEVELS):
    with open(os.path.join(here, "%d.b" % index), "wb") as f:
        f.write(level(points, waves))
