package functions

/** A function of two arguments, kept apart from Function2 so that it can sit beside a function reference. */
interface BinaryFunction { fun invoke(p0: Any, p1: Any): Any }
