(ns zalsatia.logstore.exceptions
  "A -getMessage, -toString or other -prefixed function defined here overrides that method for
  both LGSFormatException and LGSChecksumException; none is, so both behave as Exception.")
