Level 3. The enemy comes from the west with heavier units.
