Well done. Spend money in the shop between waves: tech unlocks new tower types.
